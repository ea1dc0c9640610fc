package fleet.frontend.debug

import fleet.common.debug.DebugBreakpointEntity
import fleet.frontend.ui.triggers.DebugActionIds
import noria.model.ActionContext
import noria.model.performAction

// Removes the breakpoint of the row, or the selection it belongs to
internal class BreakpointsViewBreakpointTreeTreeItemsItemsBuilderClosure5x1x1x3(
  private val entity: DebugBreakpointEntity
) : (ActionContext) -> Unit {
  override fun invoke(ctx: ActionContext) {
    // With the row as the current breakpoint, deletion covers the selection only when this row
    // belongs to it.
    ctx.put(CurrentBreakpointDataKey, entity).performAction(DebugActionIds.DeleteBreakpoint.id)
  }
}
