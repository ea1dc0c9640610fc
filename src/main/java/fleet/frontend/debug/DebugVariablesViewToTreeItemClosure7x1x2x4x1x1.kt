package fleet.frontend.debug

import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.Density
import fleet.compose.theme.components.MenuOrigin

internal class DebugVariablesViewToTreeItemClosure7x1x2x4x1x1(
    private val density: Density,
    private val press: PointerInputChange,
) : (MenuOrigin?) -> MenuOrigin? {

    override fun invoke(origin: MenuOrigin?): MenuOrigin? {
        val dpOffset = with(density) { press.position.toDpOffset() }
        return MenuOrigin.MouseClickPoint(dpOffset)
    }
}
