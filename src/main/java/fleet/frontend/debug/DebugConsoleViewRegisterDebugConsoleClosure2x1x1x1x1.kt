package fleet.frontend.debug

import fleet.common.debug.DebugSessionEntity

import kotlinx.coroutines.CoroutineScope

class DebugConsoleViewRegisterDebugConsoleClosure2x1x1x1x1(private val debugConsoleEntity: DebugConsoleEntity) : suspend CoroutineScope.(DebugSessionEntity) -> Unit {
  override suspend fun CoroutineScope.invoke(debugSessionEntity: DebugSessionEntity) {
    if (debugSessionEntity.isRepl()) {
      return
    }
    getOrCreateDebugNotebook(debugConsoleEntity, debugSessionEntity)
  }
}
