/*
 * Fills a single-choice segmented row with two buttons, "Condition" at index 0 and "Log" at index
 * 1, both bound to the one shared selectedIndex state; each button is drawn selected only when the
 * state equals its index.
 */
package fleet.frontend.debug

import androidx.compose.runtime.MutableState
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.segmented.SegmentedButton
import fleet.compose.theme.components.segmented.SingleChoiceSegmentedButtonRowScope

internal class BreakpointRendererBreakpointSettingsInterlineEntityViewClosure1x1x1(val selectedIndex: MutableState<Int>) : (SingleChoiceSegmentedButtonRowScope) -> Unit {
  override fun invoke(scope: SingleChoiceSegmentedButtonRowScope) {
    scope.SegmentedButton(
      selected = selectedIndex.value == 0,
      onClick = BreakpointRendererBreakpointSettingsInterlineEntityViewClosure1x1x1x1(selectedIndex),
      content = {
        UiText("Condition")
      },
    )
    // A value other than 0 or 1 leaves both buttons unselected.
    scope.SegmentedButton(
      selected = selectedIndex.value == 1,
      onClick = BreakpointRendererBreakpointSettingsInterlineEntityViewClosure1x1x1x3(selectedIndex),
      content = {
        UiText("Log")
      },
    )
  }
}
