/*
 * Computes a watch node's children from its children sync state. Fetched gives the children of the
 * watch's variable. FetchFailed gives at most one text item carrying the error. Any other state
 * gives nothing.
 */
package fleet.frontend.debug

import fleet.common.debug.BoundDebugWatchEntity
import fleet.common.debug.ChildrenSyncState
import fleet.common.debug.children
import noria.ClosureContext
import noria.ui.components.tree.TreeItem

internal class DebugVariablesViewToTreeItemClosure(private val watch: BoundDebugWatchEntity) :
  (ClosureContext) -> List<TreeItem<Any>> {
  override fun invoke(context: ClosureContext): List<TreeItem<Any>> {
    // A watch with no bound variable yields no children, even when the state is Fetched.
    val children = watch.variable?.children ?: emptyList()
    return when (val syncState = watch.childrenSyncState) {
      ChildrenSyncState.Fetched -> children.map { child -> child.toTreeItem() }
      is ChildrenSyncState.FetchFailed ->
        listOfNotNull(uiTextItem(syncState.error))
      else -> emptyList()
    }
  }
}
