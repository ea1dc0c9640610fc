/*
 * Returns the captured initial split state, the same object on each call.
 */
package fleet.frontend.debug

import noria.ui.components.split.SplitState

internal class DebugConsoleViewRenderDebugConsoleViewSplitStateClosure1x2x1(private val initialState: SplitState) : () -> SplitState {
  override fun invoke(): SplitState = initialState
}
