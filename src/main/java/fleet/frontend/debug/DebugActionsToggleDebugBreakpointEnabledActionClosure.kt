/*
 * Declares three inputs while building the action: the editor, the line number and the selected
 * breakpoints. It then hands all three to a dynamic presenter, which decides between the selection
 * and the line from them.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugBreakpointEntity
import fleet.common.document.EditorEntity
import fleet.frontend.actions.DebugDataKeys
import fleet.frontend.actions.FleetDataKeys

import noria.model.ActionBuilder
import noria.model.LookupScope
import noria.model.Presenter
import noria.model.Requirement

// Enables or disables the selected breakpoints, or the ones on the caret or gutter line
internal object DebugActionsToggleDebugBreakpointEnabledActionClosure : (ActionBuilder) -> Presenter {
  override fun invoke(actionBuilder: ActionBuilder): Presenter {
    val editorEntity: Requirement<EditorEntity?> = actionBuilder.optional(FleetDataKeys.editorEntity)
    val lineNumberReq: Requirement<Int?> = actionBuilder.optional(DebugDataKeys.lineNumber)
    // A function of a lookup scope rather than a Requirement, so the presenter calls it to get the
    // breakpoint list.
    val breakpointsRequirement: (LookupScope) -> List<DebugBreakpointEntity> = actionBuilder.breakpointsRequirement()
    // The presenter gets the requirements themselves, not their values, and reads them when it is
    // evaluated.
    return actionBuilder.dynamic(DebugActionsToggleDebugBreakpointEnabledActionClosure1x1(breakpointsRequirement, editorEntity, lineNumberReq))
  }
}
