/*
 * Children provider for frame nodes that always returns an empty list, so frame items have no
 * children.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugStackFrameEntity
import noria.ClosureContext
import noria.ui.components.tree.TreeItem

internal object DebugThreadsViewToTreeItemClosure3 : (ClosureContext) -> List<TreeItem<DebugStackFrameEntity>> {
  override fun invoke(ctx: ClosureContext): List<TreeItem<DebugStackFrameEntity>> = emptyList()
}
