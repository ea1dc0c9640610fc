/*
 * Works out which line and offset to open breakpoint settings for, then runs the follow-up step
 * inside a change. The line comes from the requirement read through the perform scope, and the
 * editor's primary caret supplies an offset.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugBreakpointEntity
import fleet.common.document.EditorEntity
import fleet.frontend.editor.multiCaret
import fleet.kernel.change

import kotlinx.coroutines.CoroutineScope

import noria.model.PerformScope
import noria.model.Requirement

internal class DebugActionsOpenDebugBreakpointSettingsActionClosure1x1x1x1(
  private val editor: EditorEntity,
  private val performScope: PerformScope,
  private val lineNumberReq: Requirement<Int?>,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    val document = editor.document
    val explicitLineNumber = performScope.getValue(lineNumberReq)
    // The explicit line may be null, so targetOffsetAndLine also gets the primary caret offset and
    // returns both the offset and the line.
    val (offset, lineNumber) = DebugBreakpointEntity.targetOffsetAndLine(document, explicitLineNumber, editor.multiCaret.primaryCaret.offset)
    // The resolved offset and line are computed before the change and passed into it together with
    // the document and editor.
    change(DebugActionsOpenDebugBreakpointSettingsActionClosure1x1x1x1x1(document, lineNumber, editor, offset))
  }
}
