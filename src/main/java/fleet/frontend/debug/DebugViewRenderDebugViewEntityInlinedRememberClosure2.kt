/*
 * Invokes onRemembered on the stored object after casting it to RememberObserver; any Throwable,
 * including a cast failure, is caught and logged instead of propagating.
 */
package fleet.frontend.debug

import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.RuntimeLogger

class DebugViewRenderDebugViewEntityInlinedRememberClosure2(private val remembered: Any) : () -> Unit {
  override fun invoke() {
    try {
      (remembered as RememberObserver).onRemembered()
    }
    catch (anyException: Throwable) {
      RuntimeLogger.logger.error(anyException, message = "Failed to call onRemembered on ${remembered}")
    }
  }
}
