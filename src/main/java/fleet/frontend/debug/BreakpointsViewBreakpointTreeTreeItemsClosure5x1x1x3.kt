/*
 * Renders the content of one breakpoint row by drawing BreakpointTreeItemContent for the stored
 * entity in the given row scope with the given colors. The tree path and item options are ignored.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.RowScope
import fleet.common.debug.DebugBreakpointEntity
import fleet.compose.theme.components.ItemCellColors
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItemOpts

internal class BreakpointsViewBreakpointTreeTreeItemsClosure5x1x1x3(
  private val entity: DebugBreakpointEntity
) : (RowScope, TreePath, TreeItemOpts, ItemCellColors) -> Unit {
  override fun invoke(rowScope: RowScope, treePath: TreePath, opts: TreeItemOpts, colors: ItemCellColors) {
    rowScope.BreakpointTreeItemContent(entity, colors)
  }
}
