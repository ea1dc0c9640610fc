/*
 * Inside a change, opens a shared scope and moves a stack's children state from NotFetched to
 * Fetching.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.common.debug.ChildrenSyncState
import fleet.common.debug.DebugEntity
import fleet.common.debug.DebugStackEntity
import fleet.kernel.shared

internal class DebugThreadsViewToTreeItemClosure1x1(private val stack: DebugStackEntity) : (ChangeScope) -> Unit {
  override fun invoke(change: ChangeScope) {
    // requests the frames of the stack
    change.shared {
      // A deleted stack, or one already fetching or fetched, is left unchanged, so calling this
      // again does nothing.
      if (stack.exists() && stack.childrenSyncState == ChildrenSyncState.NotFetched) {
        set(stack, DebugEntity.childrenSyncStateAttr, ChildrenSyncState.Fetching)
      }
    }
  }
}
