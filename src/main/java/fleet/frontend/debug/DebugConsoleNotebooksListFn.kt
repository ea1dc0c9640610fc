/*
 * Renders the selectable notebook list by handing the notebooks and the shared list-state cell to
 * notebooksListView. The notebook pane reads its cursor from this same cell.
 */
package fleet.frontend.debug

import noria.NoriaContext
import noria.StateCell
import noria.impl.RTenterScope
import noria.impl.RTexitScope
import noria.ui.components.list.ListState

internal class DebugConsoleNotebooksListFn(private val debugNotebooks: List<DebugConsoleNotebookEntity>, private val notebooksListState: StateCell<ListState>) : Function1<NoriaContext, Unit> {
  override fun invoke(context: NoriaContext) {
    context.RTenterScope(130)
    context.notebooksListView(debugNotebooks, notebooksListState)
    context.RTexitScope()
  }
}
