/*
 * Configures the console's view type: its display name, the terminal icon, bottom-panel placement,
 * a default location callback that does nothing, and the opener that builds each view.
 */
package fleet.frontend.debug

import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.ToolPosition
import fleet.frontend.navigation.ViewTypeBuilder

// The "Debugger Console" tool of the bottom panel
internal object DebugConsoleViewRegisterDebugConsoleClosure : (ViewTypeBuilder<Unit>) -> Unit {
  override fun invoke(builder: ViewTypeBuilder<Unit>) {
    builder.displayName = DebuggerConsoleName
    builder.icon = IconKeys.terminal
    builder.defaultPosition = ToolPosition.BottomPanel
    builder.defaultLocation(DebugConsoleViewRegisterDebugConsoleClosure1x1)
    // Each opening runs this opener, which creates a fresh DebugConsoleEntity before rendering.
    builder.Open(DebugConsoleViewRegisterDebugConsoleClosure1x2)
  }
}
