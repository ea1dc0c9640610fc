/*
 * Sends Pause to the session's command channel with non-suspending trySend. The result is ignored,
 * so a full or closed channel drops the command.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugSessionEntity
import fleet.protocol.debug.DebugSessionCommand
import kotlinx.coroutines.channels.SendChannel

internal object DebugActionsInstallDebugActionsClosure5 : (SendChannel<DebugSessionCommand>, DebugSessionEntity) -> Unit {
  override fun invoke(commandsChannel: SendChannel<DebugSessionCommand>, entity: DebugSessionEntity) {
    commandsChannel.trySend(DebugSessionCommand.Pause)
  }

}
