/*
 * Makes a perform-scope callback that starts a saga for the variable in the scope's coroutine
 * scope, whose body calls gotoVariableTypeDefinition on it.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugVariableEntity
import fleet.kernel.saga
import noria.model.PerformScope

internal class DebugVariablesViewGotoVariableTypeDefinitionActionClosure1x1(private val variable: DebugVariableEntity) : (PerformScope) -> Unit {
  override fun invoke(callback: PerformScope) {
    saga(callback.coroutineScope, variable, gotoVariableTypeDefinitionSaga(variable))
  }
}
