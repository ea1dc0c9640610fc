/*
 * Registers a goto provider for attaching the debugger to a process and starts two workers. One
 * reacts to each debug suspension entity: it waits for a non-null stack frame, then runs a body
 * with that frame and suspension under withEntities. The other runs a durable RPC body for each
 * debug session entity. openDebugView navigates to the debug view in the last focused window,
 * activating and focusing it.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.DebugStackFrameEntity
import fleet.common.debug.DebugSuspensionEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.navigation.navigate
import fleet.frontend.ui.gotoPanel.gotoProviderFactory
import fleet.kernel.launchOnEachEntity
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.worker
import fleet.kernel.waitForNotNull
import fleet.kernel.withEntities
import fleet.rpc.client.durable
import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers

internal object Attach {
  val logger: KLogger = KLoggers.logger(Attach::class)
}

private suspend fun selectRunNodeOnSuspend() {
    launchOnEachEntity(DebugSuspensionEntity) { suspension ->
        val frame: DebugStackFrameEntity = waitForNotNull(AttachSelectRunNodeOnSuspendFrameClosure2x1(suspension))
        withEntities(frame, body = AttachSelectRunNodeOnSuspendClosure2x1(frame, suspension))
    }
}

internal suspend fun openDebugView() {
    navigate(
        DebugViewTypeId, 
        DebugViewLocation(), 
        ShowOpts(
            activate = true,
            requestFocus = true,
            windowId = lastFocusedWindow()
        )
    )
}

fun ContributionScope.attachDebuggerEntrypoint() {
    gotoProviderFactory(
        AttachDebugToProcessGotoProvider.ID,
        AttachDebugToProcessGotoProvider
    )
    worker(::selectRunNodeOnSuspend)
    worker(::attachDebuggerWorker)
}

private suspend fun attachDebuggerWorker() {
    launchOnEachEntity(DebugSessionEntity) { session ->
        durable(body = AttachAttachDebuggerWorkerClosure2x1(session))
    }
}
