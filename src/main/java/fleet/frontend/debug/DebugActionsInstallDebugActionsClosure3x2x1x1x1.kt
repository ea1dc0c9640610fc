/*
 * Perform callback for a quick-evaluate-by-click action, holding the requirements and contribution
 * scope it was built with. When invoked it reads the editor entity and starts a saga on it. The
 * saga resolves the target offset from the explicit target or else the primary caret. It then
 * calls performQuickEvaluateExpressionWithClick with the editor's model and the session, if any.
 */
package fleet.frontend.debug

import andel.operation.CapturedOffset

import com.jetbrains.rhizomedb.takeIfExists

import fleet.common.debug.DebugSessionEntity
import fleet.common.document.EditorEntity
import fleet.frontend.editor.asEditor
import fleet.frontend.ui.editor.editorModel
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.saga

import noria.model.PerformScope
import noria.model.Requirement
import noria.ui.components.editor.targetOffsetOrPrimaryCaret

internal class DebugActionsInstallDebugActionsClosure3x2x1x1x1(private val editorEntityRequirement: Requirement<EditorEntity>,
                                              private val targetOffset: Requirement<CapturedOffset?>,
                                              private val contributionScope: ContributionScope,
                                              private val debugSessionRequirement: Requirement<DebugSessionEntity?>) : (PerformScope) -> Unit {
  override fun invoke(scope: PerformScope) {
    val editorEntity = scope.getValue(editorEntityRequirement)
    scope.coroutineScope.saga(editorEntity) {
      val targetOffsetOfPrimaryCaret = targetOffsetOrPrimaryCaret(
        scope.getValue(targetOffset),
        editorEntity.asEditor(false)
      )
      // Unlike performQuickEvaluateExpression, this call also takes the editor model, looked up in
      // the contributor scope of the stored contribution scope.
      performQuickEvaluateExpressionWithClick(
        editorEntity,
        editorEntity.editorModel(contributionScope.contributorScope, false),
        targetOffsetOfPrimaryCaret,
        scope.getValue(debugSessionRequirement).takeIfExists()
      )
    }
  }
}
