/*
 * Supplies the icon and title shared by exception breakpoint renderers; subclasses inherit both
 * from this abstract base.
 */
package fleet.frontend.debug

import fleet.compose.theme.ThemeKey
import fleet.frontend.icons.IconKeys
import fleet.protocol.debug.ExceptionBreakpoint
import fleet.protocol.debug.FleetBreakpoint

abstract class ExceptionBreakpointRenderer : BreakpointRenderer {
  override fun getIcon(breakpoint: FleetBreakpoint, registered: Boolean): ThemeKey<String>? =
    when {
      // The active icon needs both enabled and registered; any other combination gets the inactive
      // one.
      breakpoint.enabled && registered -> IconKeys.Breakpoints.exceptionBreakpoint
      else -> IconKeys.Breakpoints.exceptionBreakpointInactive
    }

  override fun getTitle(breakpoint: FleetBreakpoint): String {
    // The cast is unconditional, so any breakpoint that is not an ExceptionBreakpoint throws
    // ClassCastException.
    return (breakpoint as ExceptionBreakpoint).exceptionClassName
  }
}
