package fleet.frontend.debug

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

/**
 * Size callback where each measurement overwrites the last, so only the latest size is kept.
 */
internal class DebugViewRenderDebugViewEntityClosure(private val splitSizeState: MutableState<IntSize>) : (IntSize) -> Unit {
  override fun invoke(size: IntSize) {
    // Stores the measured split size in the delegated state
    splitSizeState.value = size
  }
}
