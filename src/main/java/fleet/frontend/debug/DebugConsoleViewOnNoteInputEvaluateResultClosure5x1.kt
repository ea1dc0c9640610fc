/*
 * Evaluates one expression in a given stack frame of a suspension through that suspension's
 * backend API. The result is an RPC result holding either the resulting variable or a query
 * failure.
 */
package fleet.frontend.debug

import fleet.api.RpcResult
import fleet.common.debug.DebugStackFrameEntity
import fleet.common.debug.DebugSuspensionEntity
import fleet.protocol.debug.DebugQueryFailure
import fleet.protocol.debug.DebugVariable

import kotlinx.coroutines.CoroutineScope

internal class DebugConsoleViewOnNoteInputEvaluateResultClosure5x1(
  private val suspension: DebugSuspensionEntity,
  private val debugStackFrameEntity: DebugStackFrameEntity,
  private val expression: String,
) : suspend (CoroutineScope) -> RpcResult<DebugVariable, DebugQueryFailure> {

  override suspend fun invoke(scope: CoroutineScope): RpcResult<DebugVariable, DebugQueryFailure> {
    // The session, suspension and frame ids all come from the entities captured at construction,
    // and the coroutine scope argument is not used.
    return suspension.backend.api.evaluate(
      suspension.session.debugSessionId,
      suspension.suspensionId,
      debugStackFrameEntity.debugStackFrameId,
      expression
    )
  }
}
