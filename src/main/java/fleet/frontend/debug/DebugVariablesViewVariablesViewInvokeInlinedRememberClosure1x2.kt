/*
 * Notifies the held value through onRemembered after casting it to RememberObserver. Failures of
 * either step are logged with the value and not propagated.
 */
package fleet.frontend.debug

import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.RuntimeLogger

class DebugVariablesViewVariablesViewInvokeInlinedRememberClosure1x2(
  private val value: Any,
) : () -> Unit {
  override fun invoke() {
    try {
      (value as RememberObserver).onRemembered()
    }
    catch (e: Throwable) {
      RuntimeLogger.logger.error(e, "Failed to call onRemembered on $value")
    }
  }
}
