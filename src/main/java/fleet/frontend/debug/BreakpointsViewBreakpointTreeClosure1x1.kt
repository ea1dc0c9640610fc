package fleet.frontend.debug

import fleet.common.debug.DebugBreakpointEntity
import noria.ui.components.tree.TreeModel

// The breakpoints selected in the tree, read when an action asks for them
internal class BreakpointsViewBreakpointTreeClosure1x1(
  private val treeModel: TreeModel<Any?>
) : () -> List<DebugBreakpointEntity> {
  /**
   * Read when called, so an action sees the current selection rather than the selection at render
   * time.
   */
  override fun invoke(): List<DebugBreakpointEntity> =
    treeModel.selectedItems.map { it.item }.filterIsInstance<DebugBreakpointEntity>()
}
