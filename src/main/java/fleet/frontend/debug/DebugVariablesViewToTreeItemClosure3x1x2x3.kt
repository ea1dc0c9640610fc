/*
 * Renders the context menu for a bound watch node. It first builds the actions for the watch,
 * frame, tree path, tool and session. It then adds each action to the context collected from the
 * surrounding UI. Finally it shows six fixed entries against that context: edit, delete, copy,
 * copy name, go to definition and go to type definition. The same actions are also attached to the
 * menu through its modifier.
 */
package fleet.frontend.debug

import androidx.compose.ui.Modifier
import fleet.common.debug.BoundDebugWatchEntity
import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.DebugStackFrameEntity
import fleet.compose.theme.components.Menu
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.ui.components.actionMenuItem
import fleet.frontend.ui.triggers.DebugVarsActionIds
import noria.NoriaContext
import noria.model.CommonDataKeys
import noria.model.CommonTrigger
import noria.model.components.TreePath
import noria.ui.core.ActionContextCollector
import noria.ui.core.contextActions

internal class DebugVariablesViewToTreeItemClosure3x1x2x3(
  private val boundWatch: BoundDebugWatchEntity,
  private val activeFrame: DebugStackFrameEntity,
  private val treePath: TreePath,
  private val toolEntity: ViewEntity<*>,
  private val debugSession: DebugSessionEntity,
  private val actionContextCollector: ActionContextCollector,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    val actions = boundDebugWatchActions(boundWatch, activeFrame, treePath, toolEntity, debugSession)

    // The fold runs one put per action, so every action is stored under
    // CommonDataKeys.contextActions. With no actions, the collected context passes through
    // unchanged.
    val actionContext = actionContextCollector.collectActionContext().let { collectedActionContext ->
      actions.fold(collectedActionContext) { acc, action ->
        acc.put(CommonDataKeys.contextActions, action, CommonDataKeys.contextActions)
      }
    }

    // Each menu item takes actionContext rather than the bare collected context, so the items see
    // the watch actions added in the fold.
    context.Menu(
      listOf(
        context.actionMenuItem(DebugVarsActionIds.EditWatch.id, actionContext),
        context.actionMenuItem(DebugVarsActionIds.DeleteWatch.id, actionContext),
        context.actionMenuItem(CommonTrigger.Copy, actionContext),
        context.actionMenuItem(CopyDebugVariableName, actionContext),
        context.actionMenuItem(CommonTrigger.GoToDefinition, actionContext),
        context.actionMenuItem(CommonTrigger.GoToTypeDefinition, actionContext)
      ),
      Modifier.contextActions(actions)
    )
  }
}
