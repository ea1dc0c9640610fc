/*
 * Runs as a coroutine body. A null scroll state makes it do nothing; otherwise it stores a moved
 * copy of the current ScrollState in the shared MutableState.
 */
package fleet.frontend.debug

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import noria.ui.core.ScrollState

// Scrolls the view down by 100dp after a short delay.
internal class DebugConsoleViewOnNoteInputClosure5x3x3(
  private val scrollState: MutableState<ScrollState>?,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    delay(100)
    scrollState?.let {
      val current = it.value
      // With y at 40dp, the new position is 140dp, and x stays the same.
      it.value = current.copy(position = current.position.copy(y = current.position.y + 100.dp))
    }
  }
}
