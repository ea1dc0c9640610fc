/*
 * Renders a stack node's cell by passing its path, its options and the captured stack entity to
 * debugValueCellRenderer.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugStackEntity
import noria.NoriaContext
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItemOpts

internal class DebugThreadsViewToTreeItemClosure2(private val stack: DebugStackEntity) : (NoriaContext, TreePath, TreeItemOpts) -> Unit {
  override fun invoke(ctx: NoriaContext, path: TreePath, opts: TreeItemOpts) = ctx.debugValueCellRenderer(path, opts, stack)
}
