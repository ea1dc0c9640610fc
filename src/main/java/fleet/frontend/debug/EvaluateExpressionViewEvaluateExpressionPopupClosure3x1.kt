/*
 * Inside a change, opens a shared scope and marks the children of the evaluation result variable
 * as Fetching.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.common.debug.ChildrenSyncState
import fleet.common.debug.DebugEntity
import fleet.common.debug.DebugVariableEntity
import fleet.kernel.shared

internal class EvaluateExpressionViewEvaluateExpressionPopupClosure3x1(private val debugVariableEntity: DebugVariableEntity) : (ChangeScope) -> Unit {
  override fun invoke(change: ChangeScope) {
    // requests the children of the evaluation result
    change.shared {
      // Only an existing variable still in NotFetched moves on, so calling this again, or after
      // deletion, changes nothing.
      if (debugVariableEntity.exists() && debugVariableEntity.childrenSyncState == ChildrenSyncState.NotFetched) {
        set(debugVariableEntity, DebugEntity.childrenSyncStateAttr, ChildrenSyncState.Fetching)
      }
    }
  }
}
