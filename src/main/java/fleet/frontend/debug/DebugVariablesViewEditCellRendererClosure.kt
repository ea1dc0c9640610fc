/*
 * Supplies the item cell colors for the variables view edit cell: the context's default colors for
 * the given options, with only the background replaced by transparent.
 */
package fleet.frontend.debug

import androidx.compose.ui.graphics.Color
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.itemCellColors
import noria.NoriaContext

internal object DebugVariablesViewEditCellRendererClosure : (NoriaContext, ItemOpts) -> ItemCellColors {
  override fun invoke(ctx: NoriaContext, opts: ItemOpts) =
    ctx.itemCellColors(opts).copy(background = Color.Transparent)
}
