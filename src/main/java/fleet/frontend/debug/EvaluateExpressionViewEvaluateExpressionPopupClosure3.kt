/*
 * When run in a coroutine, checks whether the variable's presentation reports children and, only
 * then, passes an EvaluateExpressionViewEvaluateExpressionPopupClosure3x1 built from the entity to
 * change.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugVariableEntity
import fleet.kernel.change

import kotlinx.coroutines.CoroutineScope

class EvaluateExpressionViewEvaluateExpressionPopupClosure3(
  private val debugVariableEntity: DebugVariableEntity
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Only variables with children need their children requested
    if (debugVariableEntity.presentation.hasChildren) {
      // A variable without children leads to no change call.
      change(EvaluateExpressionViewEvaluateExpressionPopupClosure3x1(debugVariableEntity))
    }
  }
}
