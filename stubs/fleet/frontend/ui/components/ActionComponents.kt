// Stand-in for the host IDE: buttons and menu items that perform an action.
package fleet.frontend.ui.components

import fleet.compose.theme.components.MenuItem
import fleet.host.ui.ui
import noria.NoriaContext
import noria.model.*
import noria.ui.core.ActionContextCollector

enum class ShortcutHintPosition { Inline }

private fun describe(ctx: ActionContext, trigger: Trigger): Pair<String, Boolean> {
  val states = Actions.states(ctx, trigger)
  val state = states.firstOrNull { it.available } ?: states.firstOrNull()
  return (state?.name ?: trigger.toString()) to (state?.available == true)
}

fun NoriaContext.actionButton(trigger: Trigger, text: String? = null, shortcutHintPosition: ShortcutHintPosition? = null,
                              actionContextCollector: ActionContextCollector? = null) {
  val node = ui.child("button", text ?: trigger.toString())
  val (name, available) = describe(actionContextCollector?.collectActionContext() ?: node.actionContext(), trigger)
  if (text == null) node.text = name
  if (!available) node.flags.add("disabled")
  node.on("click") { (actionContextCollector?.collectActionContext() ?: actionContext).performAction(trigger) }
}

fun NoriaContext.actionMenuItem(trigger: Trigger, actionContext: ActionContext) = menuItem(trigger) { actionContext }

fun NoriaContext.actionMenuItem(trigger: Trigger, actionContextCollector: ActionContextCollector) =
  menuItem(trigger, actionContextCollector::collectActionContext)

private fun menuItem(trigger: Trigger, ctx: () -> ActionContext): MenuItem.Action {
  val (name, available) = describe(ctx(), trigger)
  return MenuItem.Action(name = name, actionEnabled = available, perform = { ctx().performAction(trigger) })
}
