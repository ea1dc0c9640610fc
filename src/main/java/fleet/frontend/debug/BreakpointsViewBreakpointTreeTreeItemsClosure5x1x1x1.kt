/*
 * Maps item options to cell colors by calling itemCellColors on the given NoriaContext. As a
 * stateless object, one instance serves every call.
 */
package fleet.frontend.debug

import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.itemCellColors
import noria.NoriaContext

internal object BreakpointsViewBreakpointTreeTreeItemsClosure5x1x1x1 : (NoriaContext, ItemOpts) -> ItemCellColors {
  override fun invoke(context: NoriaContext, itemOpts: ItemOpts): ItemCellColors {
    return context.itemCellColors(itemOpts)
  }
}
