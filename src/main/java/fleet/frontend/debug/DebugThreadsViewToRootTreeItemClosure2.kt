/*
 * Renders a root-level tree cell by passing the path, the options and the captured debug session
 * to debugValueCellRenderer.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugSessionEntity
import noria.NoriaContext
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItemOpts

internal class DebugThreadsViewToRootTreeItemClosure2(private val session: DebugSessionEntity) : (NoriaContext, TreePath, TreeItemOpts) -> Unit {
  override fun invoke(ctx: NoriaContext, path: TreePath, opts: TreeItemOpts) {
    ctx.debugValueCellRenderer(path, opts, session)
  }
}
