/*
 * Handles a pointer press by updating the menu-origin state cell. The update uses a closure built
 * from the screen density and the press event.
 */
package fleet.frontend.debug

import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.Density
import fleet.compose.theme.components.MenuOrigin
import noria.StateCell

internal class DebugVariablesViewToTreeItemClosure3x1x2x4x1(private val menuOriginState: StateCell<MenuOrigin?>, private val density: Density) : (PointerInputChange) -> Unit {
  override fun invoke(press: PointerInputChange) {
    menuOriginState.update(DebugThreadsViewStackFrameClickableClosure1x1(density, press))
  }
}
