/*
 * Coroutine body for a quick evaluation. It sends the text to the backend API of the suspension,
 * together with the session id, the suspension id and the active frame's id. It returns that
 * call's RpcResult, which holds either the resulting variable or a query failure.
 */
package fleet.frontend.debug

import fleet.api.RpcResult
import fleet.common.debug.DebugStackFrameEntity
import fleet.common.debug.DebugSuspensionEntity
import fleet.protocol.debug.DebugQueryFailure
import fleet.protocol.debug.DebugVariable

import kotlinx.coroutines.CoroutineScope

internal class EvaluateExpressionViewPerformQuickEvaluateExpressionEvaluateResultClosure1x1(
  private val suspension: DebugSuspensionEntity,
  private val activeFrame: DebugStackFrameEntity,
  private val text: String,
) : suspend (CoroutineScope) -> RpcResult<DebugVariable, DebugQueryFailure> {

  override suspend fun invoke(scope: CoroutineScope): RpcResult<DebugVariable, DebugQueryFailure> {
    // evaluates the text in the active frame
    return suspension.backend.api.evaluate(
      suspension.session.debugSessionId,
      suspension.suspensionId,
      activeFrame.debugStackFrameId,
      text
    )
  }
}
