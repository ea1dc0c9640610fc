/*
 * Derives the notebook list state from the console entity, adding a default selection only when
 * the stored state has no cursor.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.exists
import kotlinx.collections.immutable.persistentHashSetOf
import noria.ClosureContext
import noria.ui.components.list.ListState

internal class DebugConsoleViewNotebooksListStateClosure(
  private val debugConsoleEntity: DebugConsoleEntity,
  private val debugNotebooks: List<DebugConsoleNotebookEntity>,
) : (ClosureContext) -> ListState {
  override fun invoke(context: ClosureContext): ListState {
    return if (debugConsoleEntity.exists()) {
      debugConsoleEntity.listState.let {
        if (it.cursorKey != null) {
          it
        }
        else {
          // Uses the found notebook as both cursor and sole selection, and keeps the stored
          // cursor-less state if none is found.
          findNotebookToSelect(debugNotebooks)?.let { notebookToSelect -> ListState(notebookToSelect, persistentHashSetOf(notebookToSelect)) }
            ?: it
        }
      }
    }
    else {
      // A removed console entity yields an empty state.
      ListState(null, persistentHashSetOf())
    }
  }
}
