/*
 * Wraps the itemCellColors extension call in a function object that takes the context and item
 * options and returns the computed cell colors.
 */
package fleet.frontend.debug

import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.itemCellColors

import noria.NoriaContext

internal object DebugViewDebugValueCellRendererClosure : (NoriaContext, ItemOpts) -> ItemCellColors {
  override fun invoke(context: NoriaContext, opts: ItemOpts): ItemCellColors {
    return  context.itemCellColors(opts)
  }
}
