package fleet.frontend.debug

import fleet.kernel.waitForNotNull
import fleet.rpc.client.durable

import kotlinx.coroutines.CoroutineScope

internal class DebugConsoleViewRegisterDebugConsoleClosure2x1x1x2x1 : suspend (CoroutineScope, ActiveDebugFrameEntity) -> Unit {
  override suspend fun invoke(scope: CoroutineScope, activeFrame: ActiveDebugFrameEntity) {
    durable {
      val debugSessionEntity = activeFrame.key.second
      if (debugSessionEntity.isRepl) return@durable

      // Suspends until the session's notebook exists, because this frame update can arrive before
      // the notebook is created.
      val debugNotebook = waitForNotNull {
        debugSessionEntity.findDebugNotebook()
      }
      debugNotebook.notebook.onActiveDebugFrameUpdated(activeFrame, debugSessionEntity)
    }
  }
}
