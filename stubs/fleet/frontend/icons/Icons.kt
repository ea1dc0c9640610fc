// Stand-in for the host IDE: the frontend's icon keys, and the icons that backends send.
package fleet.frontend.icons

import fleet.api.codeinsight.ProtocolIcon
import fleet.compose.theme.ThemeKey

object IconKeys {
  val add = ThemeKey<String>("icon/add")
  val arrowDown = ThemeKey<String>("icon/arrowDown")
  val arrowUp = ThemeKey<String>("icon/arrowUp")
  val debugger = ThemeKey<String>("icon/debugger")
  val pause = ThemeKey<String>("icon/pause")
  val restart = ThemeKey<String>("icon/restart")
  val resume = ThemeKey<String>("icon/resume")
  val settings = ThemeKey<String>("icon/settings")
  val stepOver = ThemeKey<String>("icon/stepOver")
  val stop = ThemeKey<String>("icon/stop")
  val terminal = ThemeKey<String>("icon/terminal")

  object Breakpoints {
    val breakpoint = ThemeKey<String>("icon/breakpoint")
    val breakpointInactive = ThemeKey<String>("icon/breakpointInactive")
    val breakpointsTool = ThemeKey<String>("icon/breakpoints")
    val exceptionBreakpoint = ThemeKey<String>("icon/exceptionBreakpoint")
    val exceptionBreakpointInactive = ThemeKey<String>("icon/exceptionBreakpointInactive")
  }

  object Process {
    val onBreakpoint = ThemeKey<String>("icon/onBreakpoint")
    val processRunning = ThemeKey<String>("icon/processRunning")
  }
}

/** The icon key of an icon a backend sent (its id), or null. */
fun ProtocolIcon?.icon(): ThemeKey<String>? = when (this) {
  is ProtocolIcon.Id -> ThemeKey(id)
  else -> null
}

@JvmName("iconOf")
fun icon(protocolIcon: ProtocolIcon?): ThemeKey<String>? = protocolIcon.icon()
