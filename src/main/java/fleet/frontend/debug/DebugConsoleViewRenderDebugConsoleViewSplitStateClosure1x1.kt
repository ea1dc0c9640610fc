package fleet.frontend.debug

import noria.ui.components.split.SplitState
import noria.ui.components.split.StretchPolicy

/**
 * Builds a new split state from the captured stretch policy each time it is invoked.
 */
internal class DebugConsoleViewRenderDebugConsoleViewSplitStateClosure1x1(private val policy: StretchPolicy) : () -> SplitState {
  override fun invoke(): SplitState = SplitState.fromPolicy(policy)
}
