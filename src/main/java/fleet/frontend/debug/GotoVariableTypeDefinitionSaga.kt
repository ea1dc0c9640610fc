/*
 * Builds a suspending coroutine block that goes to the variable's type definition when run.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugVariableEntity
import kotlinx.coroutines.CoroutineScope

internal fun gotoVariableTypeDefinitionSaga(entity: DebugVariableEntity): suspend CoroutineScope.() -> Unit = {
  entity.gotoVariableTypeDefinition()
}
