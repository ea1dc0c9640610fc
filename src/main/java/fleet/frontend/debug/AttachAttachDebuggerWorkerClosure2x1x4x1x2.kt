/*
 * Suspends until the session's parent status is terminal, then offers Stop to the new channel; the
 * scope argument goes unused.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugSessionEntity
import fleet.common.run.api.isTerminal
import fleet.kernel.waitFor
import fleet.protocol.debug.DebugSessionCommand
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

// Sends a stop command once the session's run node reaches a terminal status.
internal class AttachAttachDebuggerWorkerClosure2x1x4x1x2(
    private val newChannel: Channel<DebugSessionCommand>,
    private val session: DebugSessionEntity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        waitFor {
            session.parent.status.isTerminal()
        }
        // trySend does not suspend, and its result is not checked, so a channel that cannot take
        // the command receives no Stop.
        newChannel.trySend(DebugSessionCommand.Stop)
    }
}
