package fleet.frontend.debug

import fleet.protocol.debug.DebugSessionCommand
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

// Forwards every command received on the session channel to the new channel.
internal class AttachAttachDebuggerWorkerClosure2x1x4x1x1(
    private val sessionCommand: Channel<DebugSessionCommand>,
    private val newChannel: Channel<DebugSessionCommand>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // send suspends while newChannel is full; the loop ends only when sessionCommand closes or
        // this coroutine is cancelled.
        sessionCommand.receiveAsFlow().collect { newChannel.send(it) }
    }
}
