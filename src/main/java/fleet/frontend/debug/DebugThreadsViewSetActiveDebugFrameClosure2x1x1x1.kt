/*
 * Runs inside a shared change and marks a stack frame's children as Fetching if they have not been
 * fetched yet.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.exists
import fleet.common.debug.ChildrenSyncState
import fleet.common.debug.DebugEntity
import fleet.common.debug.DebugStackFrameEntity
import fleet.kernel.SharedChangeScope

internal class DebugThreadsViewSetActiveDebugFrameClosure2x1x1x1(private val debugStackEntity: DebugStackFrameEntity) : (SharedChangeScope) -> Unit {
  override fun invoke(scope: SharedChangeScope) {
    // asks the backend for the variables of the frame that becomes active
    if (debugStackEntity.exists() && debugStackEntity.childrenSyncState == ChildrenSyncState.NotFetched) {
      // Only the NotFetched state moves on, so a deleted frame, or one already fetching or
      // fetched, is left alone.
      scope.set(debugStackEntity, DebugEntity.childrenSyncStateAttr, ChildrenSyncState.Fetching)
    }
  }
}
