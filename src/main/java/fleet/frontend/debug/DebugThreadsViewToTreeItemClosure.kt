/*
 * Computes the children of one stack node from its children sync state: frames once fetched, an
 * error text item after a failure, and an empty list in every other case.
 */
package fleet.frontend.debug

import fleet.common.debug.ChildrenSyncState
import fleet.common.debug.DebugStackEntity
import fleet.common.debug.frames
import fleet.kernel.plugins.PluginScope
import noria.ClosureContext
import noria.ui.components.tree.TreeItem

internal class DebugThreadsViewToTreeItemClosure(private val stack: DebugStackEntity, private val pluginScope: PluginScope, private val stackReceiver: DebugStackEntity) : (ClosureContext) -> List<TreeItem<Any>> {
  override fun invoke(ctx: ClosureContext): List<TreeItem<Any>> {
    val syncState = stack.childrenSyncState
    return when (syncState) {
      ChildrenSyncState.NotFetched -> {
        // When the frames are not fetched yet, an async change is scheduled and no children are
        // returned for now.
        pluginScope.changeAsync(DebugThreadsViewToTreeItemClosure1x1(stack))
        emptyList()
      }
      // The frames are read from stackReceiver, while the sync state comes from stack.
      ChildrenSyncState.Fetched -> stackReceiver.frames.map { frame -> frame.toTreeItem() }
      is ChildrenSyncState.FetchFailed -> listOfNotNull(uiTextItem(syncState.error))
      else -> emptyList()
    }
  }
}
