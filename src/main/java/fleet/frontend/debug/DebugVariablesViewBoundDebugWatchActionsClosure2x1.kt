/*
 * Deletes the debug watch behind a bound watch as a perform action, by launching a coroutine that
 * runs a shared change.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.exists
import fleet.common.debug.BoundDebugWatchEntity
import fleet.kernel.change
import fleet.kernel.shared
import kotlinx.coroutines.launch
import noria.model.PerformScope

internal class DebugVariablesViewBoundDebugWatchActionsClosure2x1(private val boundWatch: BoundDebugWatchEntity) : (PerformScope) -> Unit {
  override fun invoke(scope: PerformScope) {
    scope.coroutineScope.launch {
      change {
        shared {
          // The existence check turns a repeated or late invocation into a no-op.
          if (boundWatch.exists())
            delete(boundWatch.debugWatchEntity)
        }
      }
    }
  }
}
