// Stand-in for the host IDE: Compose's focus modifiers.
package androidx.compose.ui.focus

import androidx.compose.ui.Modifier

class FocusRequester {
  /**
   * Does nothing here; Compose moves focus to the node.
   */
  fun requestFocus() {}
}

interface FocusState {
  val isFocused: Boolean
}

fun Modifier.focusRequester(requester: FocusRequester): Modifier = this

fun Modifier.focusTarget(): Modifier = this

fun Modifier.onFocusChanged(onChanged: (FocusState) -> Unit): Modifier = this
