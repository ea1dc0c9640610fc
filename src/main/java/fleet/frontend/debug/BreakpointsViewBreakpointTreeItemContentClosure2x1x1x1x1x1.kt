/*
 * Draws a popup-styled Row, 200 dp wide, whose content comes from a further closure built from the
 * captured renderFn.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.ui.unit.dp
import fleet.compose.theme.defaultPopupModifier
import noria.NoriaContext

internal class BreakpointsViewBreakpointTreeItemContentClosure2x1x1x1x1x1(private val renderFn: RowScope.() -> Unit) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) = context.run {
    // Width is applied before padding, so the padding sits inside the 200 dp rather than adding to
    // it.
    Row(modifier = defaultPopupModifier
      .width(200.dp)
      .padding(horizontal = 20.dp, vertical = 14.dp),
      content = BreakpointsViewBreakpointTreeItemContentClosure2x1x1x1x1x1x1(renderFn),
    )
  }
}
