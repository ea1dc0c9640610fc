/*
 * Sends ForceStepInto for the session's active debug stack id with non-suspending trySend. The
 * result is ignored, so a full or closed channel drops the command.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugSessionEntity
import fleet.protocol.debug.DebugSessionCommand
import kotlinx.coroutines.channels.SendChannel

internal object DebugActionsInstallDebugActionsClosure9 : (SendChannel<DebugSessionCommand>, DebugSessionEntity) -> Unit {
  override fun invoke(commandsChannel: SendChannel<DebugSessionCommand>, session: DebugSessionEntity) {
    commandsChannel.trySend(DebugSessionCommand.ForceStepInto(session.getActiveDebugStackId()))
  }
}
