/*
 * Renders the notebook list pane at full height by wrapping DebugConsoleNotebooksListFn in an
 * RTclosure built from the notebooks and the list state, then passing it to withModifier.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.ui.Modifier
import noria.NoriaContext
import noria.StateCell
import noria.impl.RTclosure
import noria.impl.RTenterScope
import noria.impl.RTexitScope
import noria.ui.withModifier
import noria.ui.components.list.ListState

internal class DebugConsoleDetailFn(private val debugNotebooks: List<DebugConsoleNotebookEntity>, private val notebooksListState: StateCell<ListState>) : Function1<NoriaContext, Unit> {
  override fun invoke(context: NoriaContext) {
    context.RTenterScope(131)
    run {
      val modifier = Modifier.fillMaxHeight()
      // The array given to RTclosure holds the same two values that DebugConsoleNotebooksListFn
      // captures, in its constructor order.
      withModifier(context, modifier, RTclosure(arrayOf(debugNotebooks, notebooksListState), DebugConsoleNotebooksListFn(debugNotebooks, notebooksListState)))
    }
    context.RTexitScope()
  }
}
