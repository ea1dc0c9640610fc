package fleet.frontend.debug

import fleet.frontend.ui.layout.closeDialogAction
import noria.StateCell
import noria.model.Propagate
import noria.model.performAction
import noria.ui.components.list.ListItem
import noria.ui.events.HandlerScope

/**
 * Confirms a row of the attach list: a process or a manual-attach action is run with the query, and the panel closes;
 * a failure is shown in the panel instead. Headers, separators and the loading row are not confirmed.
 */
internal fun HandlerScope.confirmAttachToProcessItem(
  items: List<Any?>,
  result: AttachToProcessGotoResult,
  error: StateCell<String?>,
): Propagate {
  // Only a single selected row is confirmed. List rows are unwrapped to their data, and anything
  // that is not runnable passes the event on.
  val item = items.singleOrNull()?.let { if (it is ListItem<*>) it.data else it } as? RunnableGotoItem
             ?: return Propagate.CONTINUE
  // The panel closes only on success. An exception without a message shows its class name instead,
  // for example "Error: IOException".
  runCatching { item.attach(actionContext, result.query) }
    .onSuccess { actionContext.performAction(closeDialogAction) }
    .onFailure { e -> error.update { e.message ?: "Error: ${e::class.simpleName}" } }
  return Propagate.STOP
}
