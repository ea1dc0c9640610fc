/*
 * Queues a DropFrame command for the captured stack frame, identified by its frame id, on the
 * session's command channel.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.DebugStackFrameEntity
import fleet.protocol.debug.DebugSessionCommand
import kotlinx.coroutines.channels.SendChannel

internal class DebugThreadsViewToTreeItemClosure4x1x1x1(private val stackFrame: DebugStackFrameEntity) : (SendChannel<DebugSessionCommand>, DebugSessionEntity) -> Unit {
  override fun invoke(commandsChan: SendChannel<DebugSessionCommand>, sessionEntity: DebugSessionEntity) {
    // trySend never suspends; when the channel cannot take the command, it is not sent.
    commandsChan.trySend(DebugSessionCommand.DropFrame(stackFrame.debugStackFrameId))
  }
}
