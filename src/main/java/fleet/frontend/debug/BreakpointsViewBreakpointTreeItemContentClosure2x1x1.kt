/*
 * Returns a render lambda that draws, inside a boundary, a settings icon button with a tooltip.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.RowScope
import fleet.compose.theme.components.dimmedGhostButtonStyle
import fleet.compose.theme.components.withTooltip
import fleet.frontend.icons.IconKeys
import noria.NoriaContext
import noria.ui.components.iconPopupButton
import noria.ui.core.boundary

internal fun BreakpointsViewBreakpointTreeItemContentClosure2x1x1(
  renderFn: RowScope.() -> Unit,
): NoriaContext.() -> Unit =
  {
    boundary {
      withTooltip("Breakpoint settings") {
        // Clicking opens a popup whose content comes from the closure built around renderFn.
        iconPopupButton(
          IconKeys.settings,
          style = dimmedGhostButtonStyle(),
          content = BreakpointsViewBreakpointTreeItemContentClosure2x1x1x1x1x1(renderFn),
        )
      }
    }
  }
