package fleet.frontend.debug

import androidx.compose.foundation.layout.RowScope

// The renderer's settings view inside the settings popup of a breakpoint row
internal class BreakpointsViewBreakpointTreeItemContentClosure2x1x1x1x1x1x1(private val renderFn: RowScope.() -> Unit) : (RowScope) -> Unit {
  override fun invoke(row: RowScope) {
    // Runs the renderer's content as an extension on the row it is given.
    row.renderFn()
  }
}
