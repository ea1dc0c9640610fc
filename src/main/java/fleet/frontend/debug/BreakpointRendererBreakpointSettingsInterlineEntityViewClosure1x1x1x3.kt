/*
 * Writes 1 to the shared segment index, and the Condition handler writes 0.
 */
package fleet.frontend.debug

import androidx.compose.runtime.MutableState

// Selects the "Log" segment
internal class BreakpointRendererBreakpointSettingsInterlineEntityViewClosure1x1x1x3(private val selectedIndex: MutableState<Int>) : () -> Unit {
  override fun invoke() {
    selectedIndex.value = 1
  }
}
