/*
 * Sets the name, visibility and callback of the toggle-breakpoint-enabled action. A non-empty
 * supplied breakpoint list takes priority: `toggleBreakpointsActionName` gives the label and
 * enabled flag that are passed to the callback closure. Otherwise the action works on the
 * breakpoint anchors on the current editor line. It is hidden when there are no such anchors, and
 * when run it applies a `change` inside a coroutine.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugBreakpointAnchorEntity
import fleet.common.debug.DebugBreakpointEntity
import fleet.common.document.EditorEntity
import fleet.common.document.documentFileEntity
import fleet.common.document.line
import fleet.frontend.editor.multiCaret
import fleet.kernel.change
import kotlinx.coroutines.launch
import noria.model.LookupScope
import noria.model.PresenterScope
import noria.model.Requirement

internal class DebugActionsToggleDebugBreakpointEnabledActionClosure1x1(
  private val breakpointsRequirement: (LookupScope) -> List<DebugBreakpointEntity>,
  private val editorEntity: Requirement<EditorEntity?>,
  private val lineNumberReq: Requirement<Int?>,
) : (PresenterScope) -> Unit {
  override fun invoke(scope: PresenterScope) {
    val breakpointEntities = breakpointsRequirement.invoke(scope)
    when {
      breakpointEntities.isNotEmpty() -> {
        val (displayName, enabled) = toggleBreakpointsActionName(breakpointEntities)
        scope.setName(displayName)
        scope.callback(DebugActionsToggleDebugBreakpointEnabledActionClosure1x1x1(breakpointEntities, enabled))
      }
      else -> {
        val editor = scope.getValue(editorEntity)
        // The safe-call chain hides the action when there is no editor, no file entity, or no file
        // address, so `editor` is non-null below.
        if (editor?.document?.documentFileEntity?.fileAddress == null) {
          scope.setHidden(true)
        }
        else {
          val doc = editor.document
          // Resolves the target line from the document, the optional requested line and the
          // primary caret offset.
          val lineNumber = lineNumber(
            doc,
            scope.getValue(lineNumberReq),
            editor.multiCaret.primaryCaret.offset,
          )
          val breakpoints = DebugBreakpointAnchorEntity.byDocument(doc).filter { it.offsetAnchor.line == lineNumber }
          if (breakpoints.isEmpty()) {
            scope.setHidden(true)
          }
          else {
            // If any anchor is disabled, the label offers to enable. Example: two anchors with one
            // disabled give "Enable Breakpoints". Two anchors that are both enabled give "Disable
            // Breakpoints".
            val isAnyDisabled = breakpoints.any { !it.debugBreakpointEntity.debugBreakpoint.enabled }
            val breakpointName = if (isAnyDisabled) "Enable" else "Disable"
            val pluralSuffix = if (breakpoints.size > 1) "Breakpoints" else "Breakpoint"
            scope.setName("$breakpointName $pluralSuffix")
            scope.callback {
              coroutineScope.launch {
                // anchors are looked up again when the action is performed
                val breakpoints = DebugBreakpointAnchorEntity.byDocument(doc).filter { it.offsetAnchor.line == lineNumber }
                // The anchors may have been removed since the action was presented, so an empty
                // result skips the change.
                if (breakpoints.isNotEmpty()) {
                  change(DebugActionsToggleDebugBreakpointEnabledActionClosure1x1x2x1x1(breakpoints))
                }
              }
            }
          }
        }
      }
    }
  }
}
