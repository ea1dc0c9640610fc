/*
 * Writes 0 to the shared segment index, and the Log handler writes 1.
 */
package fleet.frontend.debug

import androidx.compose.runtime.MutableState

// Selects the "Condition" segment
internal class BreakpointRendererBreakpointSettingsInterlineEntityViewClosure1x1x1x1(private val selectedIndex: MutableState<Int>) : () -> Unit {
  override fun invoke() {
    selectedIndex.value = 0
  }
}
