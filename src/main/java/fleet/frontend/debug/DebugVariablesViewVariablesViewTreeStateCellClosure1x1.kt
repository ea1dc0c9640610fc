/*
 * Builds the initial tree state for the variables view, with only the auto-expanding variables of
 * the active frame expanded.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugStackFrameEntity
import fleet.common.debug.variables

import kotlinx.collections.immutable.toPersistentHashSet

import noria.model.components.TreePath
import noria.model.components.TreeState
import noria.ui.components.tree.TreeItem

internal class DebugVariablesViewVariablesViewTreeStateCellClosure1x1(
  rootTreeItem: TreeItem<*>,
  private val activeFrame: DebugStackFrameEntity,
) : () -> TreeState {
  @Suppress("unchecked_cast") private val rootTreeItem = rootTreeItem as TreeItem<Any>

  override fun invoke(): TreeState {
    val rootTreePath = TreePath(rootTreeItem.key, null)
    // Each path is one level below the root, so two auto-expanding variables give two expanded
    // paths and none gives an empty set.
    return TreeState(
      expandedPaths = activeFrame.variables.filter { it.presentation.autoExpand }.map { variable -> TreePath(variable.presentation.toTreeKey(), rootTreePath) }.toPersistentHashSet()
    )
  }
}
