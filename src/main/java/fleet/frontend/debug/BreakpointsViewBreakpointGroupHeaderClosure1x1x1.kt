/*
 * A function object that, given a NoriaContext, draws a single tiny ghost button with the add
 * icon.
 */
package fleet.frontend.debug

import fleet.compose.theme.components.GhostButton
import fleet.compose.theme.components.tinyGhostButtonStyle
import fleet.frontend.icons.IconKeys
import noria.NoriaContext
import noria.ui.events.HandlerScope

internal class BreakpointsViewBreakpointGroupHeaderClosure1x1x1(
  private val addBreakpointAction: (HandlerScope) -> Unit
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    with(context) {
      // The stored addBreakpointAction reaches the button only through the
      // BreakpointsViewBreakpointGroupHeaderClosure1x1x1x1 wrapper, whose code decides how it is
      // called.
      GhostButton(
        icon = IconKeys.add,
        buttons = tinyGhostButtonStyle(),
        action = BreakpointsViewBreakpointGroupHeaderClosure1x1x1x1(addBreakpointAction)
      )
    }
  }
}
