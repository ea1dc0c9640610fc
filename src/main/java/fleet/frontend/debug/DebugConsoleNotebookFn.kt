package fleet.frontend.debug

import kotlin.Unit
import noria.NoriaContext
import noria.StateCell
import noria.impl.RTenterScope
import noria.impl.RTexitScope
import noria.ui.components.list.ListState

internal class DebugConsoleNotebookFn(private val notebooksListState: StateCell<ListState>, private val debugNotebooks: List<DebugConsoleNotebookEntity>) : Function1<NoriaContext, Unit> {
  override fun invoke(`$composer`: NoriaContext) {
    val selectedNotebookEntity = (notebooksListState.read().cursorKey as DebugConsoleNotebookEntity? ?: debugNotebooks.first<DebugConsoleNotebookEntity>())
    `$composer`.RTenterScope(132)
    `$composer`.renderProcessNotebook(selectedNotebookEntity.notebook)
    `$composer`.RTexitScope()
  }
}
