/*
 * Supplies a new, empty TreeState each time it is invoked.
 */
package fleet.frontend.debug

import noria.model.components.TreeState

internal object EvaluateExpressionViewEvaluateExpressionPopupTreeStateClosure : () -> TreeState {
  override fun invoke(): TreeState = TreeState()
}
