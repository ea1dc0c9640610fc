/*
 * Asks the backend of the selected debug session for expression info at an offset captured earlier
 * in the editor. It returns null when there is no session, suspension, active frame or mappable
 * offset. A failed backend result is also turned into null.
 */
package fleet.frontend.debug

import andel.operation.CapturedOffset
import andel.operation.rebaseOrNull

import fleet.common.debug.suspension
import fleet.common.document.EditorEntity
import fleet.common.document.asDocument
import fleet.protocol.debug.ExpressionInfo

import kotlinx.coroutines.CoroutineScope

internal class DebugActionsPerformEditorHoverExpressionInfoClosure2x1(private val capturedOffset: CapturedOffset, private val editor: EditorEntity) : suspend (CoroutineScope) -> ExpressionInfo? {

  override suspend fun invoke(scope: CoroutineScope): ExpressionInfo? {
    val (viewEntity, session) = findSelectedDebugSession() ?: return null
    val suspension = session.suspension ?: return null
    val frame = activeDebugFrame(viewEntity, session) ?: return null
    val document = editor.document
    // The offset was captured against an earlier document state, so it is rebased onto the current
    // document first. A null here means it can no longer be mapped.
    val currentOffset = capturedOffset.rebaseOrNull(document.asDocument()) ?: return null
    return suspension.backend.api.getExpressionInfo(
      debugSessionId = session.debugSessionId,
      suspensionId = suspension.suspensionId,
      debugStackFrameId = frame.debugStackFrameId,
      documentUid = document.uid,
      offset = currentOffset
    ).getOrNull()
  }
}
