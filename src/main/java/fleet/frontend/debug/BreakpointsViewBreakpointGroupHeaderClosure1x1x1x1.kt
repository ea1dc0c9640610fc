package fleet.frontend.debug

import noria.ui.events.HandlerScope

// The "+" button of a group header runs the group's add handler
internal class BreakpointsViewBreakpointGroupHeaderClosure1x1x1x1(
  private val addBreakpointAction: (HandlerScope) -> Unit
) : (HandlerScope) -> Unit {
  /**
   * Only forwards the handler scope; what "add" does is up to the group.
   */
  override fun invoke(handlerScope: HandlerScope) {
    addBreakpointAction(handlerScope)
  }
}
