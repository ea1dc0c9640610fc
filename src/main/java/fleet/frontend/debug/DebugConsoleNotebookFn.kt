/*
 * Shows the notebook chosen by the list cursor, or the first notebook when the cursor is null.
 */
package fleet.frontend.debug

import noria.NoriaContext
import noria.StateCell
import noria.impl.RTenterScope
import noria.impl.RTexitScope
import noria.ui.components.list.ListState

internal class DebugConsoleNotebookFn(private val notebooksListState: StateCell<ListState>, private val debugNotebooks: List<DebugConsoleNotebookEntity>) : Function1<NoriaContext, Unit> {
  override fun invoke(context: NoriaContext) {
    // The cursor key must be a DebugConsoleNotebookEntity or null. When it is null, debugNotebooks
    // must not be empty, since first() throws on an empty list.
    val selectedNotebookEntity = (notebooksListState.read().cursorKey as DebugConsoleNotebookEntity? ?: debugNotebooks.first())
    context.RTenterScope(132)
    context.renderProcessNotebook(selectedNotebookEntity.notebook)
    context.RTexitScope()
  }
}
