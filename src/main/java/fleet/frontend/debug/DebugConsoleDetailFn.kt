package fleet.frontend.debug

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.ui.Modifier
import kotlin.Unit
import noria.NoriaContext
import noria.StateCell
import noria.impl.RTclosure
import noria.impl.RTenterScope
import noria.impl.RTexitScope
import noria.ui.withModifier
import noria.ui.components.list.ListState

internal class DebugConsoleDetailFn(private val debugNotebooks: List<DebugConsoleNotebookEntity>, private val notebooksListState: StateCell<ListState>) : Function1<NoriaContext, Unit> {
  override fun invoke(`$composer`: NoriaContext) {
    `$composer`.RTenterScope(131)
    run {
      val modifier = Modifier.fillMaxHeight()
      withModifier(`$composer`, modifier, RTclosure(arrayOf(debugNotebooks, notebooksListState), DebugConsoleNotebooksListFn(debugNotebooks, notebooksListState)))
    }
    `$composer`.RTexitScope()
  }
}
