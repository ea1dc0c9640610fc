/*
 * Runs a worker for a debug session: it suspends in waitFor on a condition built from the session,
 * then continues only when the session's children sync state is Fetched, and logs a warning when
 * it is FetchFailed. When the session's parent is an adhoc session, it opens the debug view first.
 * A command channel is recorded through a kernel change. Inside durable, each attempt creates a
 * fresh channel, launches two relays between the channels and connects the single
 * DebugWorkspaceApi to the session using the new channel.
 */
package fleet.frontend.debug

import fleet.common.debug.ChildrenSyncState
import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.DebugWorkspaceApi
import fleet.common.debug.v2.AdhocDebugSessionEntity
import fleet.common.topology.all
import fleet.kernel.change
import fleet.kernel.waitFor
import fleet.protocol.debug.DebugSessionCommand
import fleet.rpc.client.durable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Attaches the debugger to [session] once its children are fetched and keeps
 * a durable connection to the debug workspace API for the session's commands.
 */
internal class AttachAttachDebuggerWorkerClosure2x1(
  private val session: DebugSessionEntity,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    waitFor(AttachAttachDebuggerWorkerClosure2x1x1(session))
    val childrenSyncState = session.childrenSyncState
    if (childrenSyncState is ChildrenSyncState.FetchFailed) {
      Attach.logger.warn {
        "Cannot attach debugger: ${childrenSyncState.error}"
      }
    }
    // Every other state, FetchFailed included, ends the worker here without connecting.
    if (childrenSyncState !is ChildrenSyncState.Fetched) {
      return
    }
    if (session.parent is AdhocDebugSessionEntity) {
      openDebugView()
    }
    // Holds up to 1024 commands; further sends suspend until a reader takes one.
    val sessionCommand = Channel<DebugSessionCommand>(1024)
    change(AttachAttachDebuggerWorkerClosure2x1x3(sessionCommand, session))
    durable {
      // Commands are relayed through a fresh channel for each connection attempt
      val newChannel = Channel<DebugSessionCommand>(1024)
      // coroutineScope returns only after both relays and connectToSession finish.
      coroutineScope {
        launch(block = AttachAttachDebuggerWorkerClosure2x1x4x1x1(sessionCommand, newChannel))
        launch(block = AttachAttachDebuggerWorkerClosure2x1x4x1x2(newChannel, session))
        // single() throws unless exactly one DebugWorkspaceApi is present.
        all(DebugWorkspaceApi).single().api.connectToSession(
          session.debugSessionId,
          newChannel)
      }
    }
  }
}
