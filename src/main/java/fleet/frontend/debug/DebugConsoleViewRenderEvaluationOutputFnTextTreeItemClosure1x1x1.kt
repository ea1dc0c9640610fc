/*
 * Supplies cell colors for the text tree item. It passes the given opts to itemCellColors inside
 * its own scope and returns the result as is. Being a stateless object, one instance serves every
 * call.
 */
package fleet.frontend.debug

import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.itemCellColors
import noria.NoriaContext
import noria.impl.RTenterScope
import noria.impl.RTexitScope

internal object DebugConsoleViewRenderEvaluationOutputFnTextTreeItemClosure1x1x1 : Function2<NoriaContext, ItemOpts, ItemCellColors> {
  override fun invoke(context: NoriaContext, opts: ItemOpts): ItemCellColors {
    context.RTenterScope(145)
    val colors = itemCellColors(context, opts)
    context.RTexitScope()
    return colors
  }
}
