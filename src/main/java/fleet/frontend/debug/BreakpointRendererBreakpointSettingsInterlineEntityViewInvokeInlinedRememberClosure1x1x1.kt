/*
 * Calls onRemembered on a remembered value; any Throwable, including a ClassCastException when the
 * value is not a RememberObserver, is logged through RuntimeLogger instead of propagating.
 */
package fleet.frontend.debug

import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.RuntimeLogger

class BreakpointRendererBreakpointSettingsInterlineEntityViewInvokeInlinedRememberClosure1x1x1(val rememberedValue: Any) : () -> Unit {
    override fun invoke() {
          try {
            (rememberedValue as RememberObserver).onRemembered()
          } catch (throwable: Throwable) {
            RuntimeLogger.logger.error(throwable, "Failed to call onRemembered on $rememberedValue")
          }
    }
}
