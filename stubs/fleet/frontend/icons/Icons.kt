// Stand-in for the host IDE: the frontend's icon keys, and the icons that backends send.
package fleet.frontend.icons

import fleet.api.codeinsight.ProtocolIcon
import fleet.compose.theme.ThemeKey

private fun key(id: String) = ThemeKey<String>("icon/$id")

object IconKeys {
  val add = key("add")
  val arrowDown = key("arrowDown")
  val arrowUp = key("arrowUp")
  val debugger = key("debugger")
  val pause = key("pause")
  val restart = key("restart")
  val resume = key("resume")
  val settings = key("settings")
  val stepOver = key("stepOver")
  val stop = key("stop")
  val terminal = key("terminal")

  object Breakpoints {
    val breakpoint = key("breakpoint")
    val breakpointInactive = key("breakpointInactive")
    val breakpointsTool = key("breakpoints")
    val exceptionBreakpoint = key("exceptionBreakpoint")
    val exceptionBreakpointInactive = key("exceptionBreakpointInactive")
  }

  object Process {
    val onBreakpoint = key("onBreakpoint")
    val processRunning = key("processRunning")
  }
}

fun ProtocolIcon?.icon(): ThemeKey<String>? = when (this) {
  is ProtocolIcon.Id -> ThemeKey(id)
  else -> null
}

@JvmName("iconOf")
fun icon(protocolIcon: ProtocolIcon?): ThemeKey<String>? = protocolIcon.icon()
