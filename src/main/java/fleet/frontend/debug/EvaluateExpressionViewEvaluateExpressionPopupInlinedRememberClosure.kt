/*
 * Calls onRemembered on the observer as a RememberObserver, logging any Throwable, including a
 * failed cast, with the observer's text.
 */
package fleet.frontend.debug

import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.RuntimeLogger

class EvaluateExpressionViewEvaluateExpressionPopupInlinedRememberClosure(private val observer: Any) : Function0<Unit> {
  override fun invoke() {
    try {
      (observer as RememberObserver).onRemembered()
    } catch (e: Throwable) {
      RuntimeLogger.logger.error(e, "Failed to call onRemembered on ${observer}")
    }
  }
}
