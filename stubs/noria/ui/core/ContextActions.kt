// Stand-in for the host IDE: node-local actions of noria's UI core.
package noria.ui.core

import androidx.compose.ui.Modifier
import noria.model.Action
import noria.model.ActionContext
import noria.model.CommonDataKeys
import noria.model.DataKey

private class ContextActionsElement(val key: DataKey<Action>, val actions: List<Action>) : ActionContextElement {
  override fun contribute(ctx: ActionContext): ActionContext = actions.fold(ctx) { c, a -> c.put(key, a, key) }
}

fun Modifier.contextActions(vararg actions: Action): Modifier = contextActions(actions.toList())

fun Modifier.contextActions(actions: List<Action>): Modifier =
  this then ContextActionsElement(CommonDataKeys.contextActions, actions)

fun Modifier.overrideContextActions(vararg actions: Action): Modifier =
  this then ContextActionsElement(CommonDataKeys.overrideContextActions, actions.toList())
