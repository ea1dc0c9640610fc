/*
 * Reacts to a notebook list selection by launching, in the plugin scope, a switch of the debug
 * view to that notebook's session.
 */
package fleet.frontend.debug

import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.ui.events.HandlerScope

internal class DebugConsoleViewNotebooksListViewNotebooksListModelClosure(private val scope: PluginScope) : (HandlerScope, List<DebugConsoleNotebookEntity>) -> Unit {
  override fun invoke(handlerScope: HandlerScope, selected: List<DebugConsoleNotebookEntity>) {
    // single() throws unless exactly one notebook is selected, and a notebook without a session is
    // ignored.
    val sessionEntity = selected.single().notebook.sessionEntity ?: return
    scope.launch {
      selectProcessInDebugView(sessionEntity)
    }
  }
}
