/*
 * Shows line breakpoints in a breakpoint list with a fixed group title, an icon for their active
 * state, a "file:line" title and the file's relative path as tail text.
 */
package fleet.frontend.debug

import fleet.api.name
import fleet.common.fs.relativePath
import fleet.compose.theme.ThemeKey
import fleet.frontend.icons.IconKeys
import fleet.protocol.debug.FleetBreakpoint
import fleet.protocol.debug.LineBreakpoint

class LineBreakpointRenderer : BreakpointRenderer {
  override val groupTitle: String = "Breakpoints"

  /**
   * Active icon needs both flags; an enabled but unregistered breakpoint shows inactive.
   */
  override fun getIcon(breakpoint: FleetBreakpoint, registered: Boolean): ThemeKey<String> =
    if (breakpoint.enabled && registered) {
      IconKeys.Breakpoints.breakpoint
    }
    else {
      IconKeys.Breakpoints.breakpointInactive
    }

  override fun getTitle(breakpoint: FleetBreakpoint): String {
    // Any breakpoint type other than LineBreakpoint makes this cast throw.
    breakpoint as LineBreakpoint
    return breakpoint.file.name + ":" + (breakpoint.line + 1)
  }

  override fun getTailText(breakpoint: FleetBreakpoint): String? {
    breakpoint as LineBreakpoint
    return breakpoint.file.relativePath(false)?.joinToString()
  }
}
