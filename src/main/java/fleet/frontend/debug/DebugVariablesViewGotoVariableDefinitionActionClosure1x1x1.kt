/*
 * Suspend callback that, when invoked, calls gotoVariableDefinition on the held debug variable
 * entity.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugVariableEntity
import kotlinx.coroutines.CoroutineScope

internal class DebugVariablesViewGotoVariableDefinitionActionClosure1x1x1(
  private val entity: DebugVariableEntity,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(coroutineScope: CoroutineScope) {
    entity.gotoVariableDefinition(
    )
  }

}
