/*
 * Builds a deferred onRemembered call for the value. Errors thrown by the cast or the call are
 * caught and logged with the value.
 */
package fleet.frontend.debug

import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.RuntimeLogger

fun BreakpointsViewBreakpointsViewInvokeInlinedRememberClosure1x2(value: Any?): () -> Unit =
  {

    try {
      (value as RememberObserver).onRemembered()
    } catch (throwable: Throwable) {
      RuntimeLogger.logger.error(throwable,
        "Failed to call onRemembered on $value")
    }
  }
