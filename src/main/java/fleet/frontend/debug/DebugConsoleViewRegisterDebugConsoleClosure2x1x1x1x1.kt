/*
 * Suspending callback that, for each non-REPL debug session it is given, asks the captured console
 * entity to get or create a debug notebook for that session.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugSessionEntity

import kotlinx.coroutines.CoroutineScope

internal class DebugConsoleViewRegisterDebugConsoleClosure2x1x1x1x1(private val debugConsoleEntity: DebugConsoleEntity) : suspend (CoroutineScope, DebugSessionEntity) -> Unit {
  override suspend fun invoke(scope: CoroutineScope, debugSessionEntity: DebugSessionEntity) {
    // REPL sessions return early, so no notebook is requested for them.
    if (debugSessionEntity.isRepl) {
      return
    }
    debugConsoleEntity.getOrCreateDebugNotebook(debugSessionEntity)
  }
}
