package fleet.frontend.debug

import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.itemCellColors
import noria.NoriaContext
import noria.impl.RTenterScope
import noria.impl.RTexitScope

internal object DebugConsoleViewRenderEvaluationOutputFnTextTreeItemClosure1x1x1 : Function2<NoriaContext, ItemOpts, ItemCellColors> {
  override fun invoke(`$composer`: NoriaContext, opts: ItemOpts): ItemCellColors {
    `$composer`.RTenterScope(145)
    val colors = itemCellColors(`$composer`, opts)
    `$composer`.RTexitScope()
    return colors
  }
}
