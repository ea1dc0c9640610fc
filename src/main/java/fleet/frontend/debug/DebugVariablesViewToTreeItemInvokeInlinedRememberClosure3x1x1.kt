/*
 * Calls onRemembered on a captured value cast to Compose's RememberObserver. Any throwable,
 * including a failed cast, is logged instead of propagated.
 */
package fleet.frontend.debug

import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.RuntimeLogger

class DebugVariablesViewToTreeItemInvokeInlinedRememberClosure3x1x1(private val value: Any?) : () -> Unit {
  override fun invoke(): Unit {
    try {
      (value as RememberObserver).onRemembered()
    }
    catch (throwable: Throwable) {
      RuntimeLogger.logger.error(throwable, "Failed to call onRemembered on $value")
    }
  }
}
