/*
 * Supplies a new, default TreeState on each call.
 */
package fleet.frontend.debug

import noria.model.components.TreeState

internal object DebugConsoleViewRenderEvaluationOutputFnTreeStateCellClosure : () -> TreeState {
  override fun invoke(): TreeState = TreeState()
}
