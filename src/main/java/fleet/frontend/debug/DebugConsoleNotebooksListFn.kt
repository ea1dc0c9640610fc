package fleet.frontend.debug

import kotlin.Unit
import noria.NoriaContext
import noria.StateCell
import noria.impl.RTenterScope
import noria.impl.RTexitScope
import noria.ui.components.list.ListState

internal class DebugConsoleNotebooksListFn(private val debugNotebooks: List<DebugConsoleNotebookEntity>, private val notebooksListState: StateCell<ListState>) : Function1<NoriaContext, Unit> {
  override fun invoke(`$composer`: NoriaContext) {
    `$composer`.RTenterScope(130)
    `$composer`.notebooksListView(debugNotebooks, notebooksListState)
    `$composer`.RTexitScope()
  }
}
