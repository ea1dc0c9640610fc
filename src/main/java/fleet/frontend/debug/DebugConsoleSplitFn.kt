/*
 * Fills the two parts of a split: the first holds the notebook list and the second holds the
 * selected notebook's content. Both closures capture the same notebooksListState, so moving the
 * list cursor changes which notebook the second part renders.
 */
package fleet.frontend.debug

import noria.StateCell
import noria.impl.RTclosure
import noria.ui.components.list.ListState
import noria.ui.components.split.SplitContext
import noria.ui.components.split.SplitModel

internal class DebugConsoleSplitFn(private val debugNotebooks: List<DebugConsoleNotebookEntity>, private val notebooksListState: StateCell<ListState>) : Function2<SplitContext, SplitModel, Unit> {
  override fun invoke(split: SplitContext, model: SplitModel) {
    // The notebook list is only shown when there is more than one notebook to choose from.
    val visible = debugNotebooks.size > 1
    split.first(visible, content = RTclosure(arrayOf(debugNotebooks, notebooksListState), DebugConsoleDetailFn(debugNotebooks, notebooksListState)))
    split.second(content = RTclosure(arrayOf(notebooksListState, debugNotebooks), DebugConsoleNotebookFn(notebooksListState, debugNotebooks)))
  }
}
