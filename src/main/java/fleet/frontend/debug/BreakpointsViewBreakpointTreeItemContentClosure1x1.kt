/*
 * Lays out one breakpoint row inside a RowScope. It shows the title in the given color, trimmed in
 * the middle when too long, then a fixed 4 dp gap, then the renderer's tail text for the
 * breakpoint in the secondary color.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.Trim
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.withTooltip
import fleet.protocol.debug.FleetBreakpoint
import noria.ui.withModifier

internal class BreakpointsViewBreakpointTreeItemContentClosure1x1(
  private val title: String,
  private val textColor: Color,
  private val renderer: BreakpointRenderer,
  private val breakpoint: FleetBreakpoint,
  private val colors: ItemCellColors
) : (RowScope) -> Unit {
  override fun invoke(row: RowScope) {
    row.UiText(
      text = title,
      color = textColor,
      trim = Trim.Middle,
    )
    row.Spacer(Modifier.width(4.dp))
    with(row) {
      val tailText = renderer.getTailText(breakpoint)
      // Null, empty or whitespace-only tail text adds nothing, so the row ends after the gap.
      if (!tailText.isNullOrBlank()) {
        // Weight 1 gives the tail text whatever width the title leaves, and the tooltip can show
        // it in full when it does not fit.
        withModifier(Modifier.weight(1f)) {
          withTooltip(tailText) {
            UiText(
              text = tailText,
              color = colors.secondaryText,
            )
          }
        }
      }
    }
  }
}
