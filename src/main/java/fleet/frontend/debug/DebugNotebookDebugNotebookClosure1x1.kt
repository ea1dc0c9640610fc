/*
 * Renders the model's history as a notebook that keeps its scroll position in the shared scroll
 * state cell and draws each step through note.
 */
package fleet.frontend.debug

import androidx.compose.runtime.MutableState
import fleet.kernel.deprecatedUid
import fleet.util.UID
import noria.NoriaContext
import noria.ui.components.NotebookCellState
import noria.ui.components.notebook
import noria.ui.core.ScrollState

internal class DebugNotebookDebugNotebookClosure1x1(private val model: NotebookModel, private val scrollStateCell: MutableState<ScrollState>) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    // Cells follow history order, and each is keyed by a UID derived from its step's input editor.
    val cells = model.history.map { NotebookCellState(deprecatedUid(it.inputModel.editor), it) }
    notebook(context, cells, scrollState = scrollStateCell) { _: UID, state: NotebookStepModel -> note(state) }
  }
}
