package fleet.frontend.debug

import fleet.common.debug.DebugVariableEntity
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body that runs gotoVariableDefinition for the captured variable.
 */
internal class EvaluateExpressionViewEvaluateExpressionPopupTreeModelClosure1x1(private val item: DebugVariableEntity) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    item.gotoVariableDefinition()
  }
}
