package fleet.frontend.debug

import fleet.common.debug.DebugSessionEntity
import fleet.kernel.launchOnEachEntity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

// For one debug console: a notebook for each session, and each session's prompt follows its active frame
internal class DebugConsoleViewRegisterDebugConsoleClosure2x1 : suspend (CoroutineScope, DebugConsoleEntity) -> Unit {
  override suspend fun invoke(scope: CoroutineScope, debugConsoleEntity: DebugConsoleEntity) {
    // Returns only when both watchers end. Cancelling it cancels both.
    coroutineScope {
      // One handler per session entity, each tied to this console.
      launch { launchOnEachEntity(DebugSessionEntity, DebugConsoleViewRegisterDebugConsoleClosure2x1x1x1x1(debugConsoleEntity)) }
      launch { launchOnEachEntity(ActiveDebugFrameEntity, DebugConsoleViewRegisterDebugConsoleClosure2x1x1x2x1()) }
    }
  }
}
