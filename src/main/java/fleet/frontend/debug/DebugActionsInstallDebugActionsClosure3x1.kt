/*
 * Builds the presenter for a quick-evaluate action that needs an editor entity and optionally
 * takes a debug session and a target offset. The action gets a callback only while a session has a
 * suspension; the callback starts a saga on the editor that resolves the offset from the explicit
 * target or the primary caret and runs performQuickEvaluateExpression.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.takeIfExists

import fleet.common.debug.suspension
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.editor.asEditor
import fleet.kernel.saga
import fleet.plugins.smartMode.frontend.api.smartModeDynamic

import noria.model.ActionBuilder
import noria.model.Presenter
import noria.model.components.editor.EditorDataKeys
import noria.ui.components.editor.targetOffsetOrPrimaryCaret

internal object DebugActionsInstallDebugActionsClosure3x1: (ActionBuilder) -> Presenter {
  override fun invoke(builder: ActionBuilder): Presenter {
    val editorEntityRequirement = builder.required(FleetDataKeys.editorEntity)
    val debugSessionRequirement = builder.optional(InternalDebugDataKeys.session)
    val targetOffset = builder.optional(EditorDataKeys.targetOffset)
    return builder.smartModeDynamic {
      // With no session in the data context, the second value of the selected debug session is
      // used.
      val session = getValue(debugSessionRequirement) ?: findSelectedDebugSession()?.second
      val suspension = session?.suspension
      if (suspension != null) {
        callback {
          val editorEntity = getValue(editorEntityRequirement)
          coroutineScope.saga(editorEntity) {
            val targetOffsetOfPrimaryCaret = targetOffsetOrPrimaryCaret(
              getValue(targetOffset),
              editorEntity.asEditor(false)
            )
            // Passes only the context's session, through takeIfExists, never the fallback used
            // above.
            performQuickEvaluateExpression(editorEntity, targetOffsetOfPrimaryCaret, getValue(debugSessionRequirement).takeIfExists())
          }
        }
      }
    }
  }
}
