/*
 * Supplies the tree's root items: each call returns the list it was built with, unchanged, as
 * items of Any?, and ignores the ClosureContext.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugBreakpointEntity
import noria.ClosureContext
import noria.ui.components.tree.TreeItem

internal class BreakpointsViewBreakpointTreeRootClosure(
  private val treeItems: List<TreeItem<DebugBreakpointEntity>>
) : (ClosureContext) -> List<TreeItem<Any?>> {
  override fun invoke(context: ClosureContext): List<TreeItem<Any?>> {
    return treeItems
  }
}
