/*
 * Builds the context menu for a variable row. It merges the variable's actions into the row's
 * collected action context and shows four fixed items that resolve against that merged context.
 */
package fleet.frontend.debug

import androidx.compose.ui.Modifier

import fleet.common.debug.DebugVariableEntity
import fleet.compose.theme.components.Menu
import fleet.frontend.ui.components.actionMenuItem

import noria.NoriaContext
import noria.model.CommonDataKeys
import noria.model.CommonTrigger
import noria.ui.core.ActionContextCollector
import noria.ui.core.contextActions

internal class DebugVariablesViewToTreeItemClosure7x1x2x3(
  private val debugValue: DebugVariableEntity,
  private val actionContextCollector: ActionContextCollector
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext): Unit = with(context) {
    val contextActions = debugVariableActions(debugValue)
    // Starts from the context collected when the menu is built and adds each variable action under
    // the contextActions key, so every item below can find it. With no actions, the collected
    // context is used unchanged.
    val actionContext = contextActions.fold(actionContextCollector.collectActionContext()) { acc, action ->
      acc.put(CommonDataKeys.contextActions, action, CommonDataKeys.contextActions)
    }
    Menu(
      listOf(
        actionMenuItem(CommonTrigger.Copy, actionContext),
        actionMenuItem(CopyDebugVariableName, actionContext),
        actionMenuItem(CommonTrigger.GoToDefinition, actionContext),
        actionMenuItem(CommonTrigger.GoToTypeDefinition, actionContext),
      ),
      Modifier.contextActions(contextActions)
    )
  }
}
