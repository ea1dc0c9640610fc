/*
 * Copies isFocused into the shared state on every focus change. The state is nullable, but this
 * handler only writes true or false.
 */
package fleet.frontend.debug

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class DebugNotebookInputClosure3x1x4x2x1x2x1(private val focused: MutableState<Boolean?>) : (FocusState) -> Unit {
  override fun invoke(focusState: FocusState) {
    focused.value = focusState.isFocused
  }
}
