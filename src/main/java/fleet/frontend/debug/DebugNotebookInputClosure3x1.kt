/*
 * Serves as a callable that, given a Noria context, opens a closeable popup below its anchor, laid
 * out left to right. Whether the popup is open comes from a lens over the input model's
 * result-state cell, and that same cell is handed to the close handler. The popup content receives
 * the arrow-up and arrow-down handlers, the input model, the plugin scope and the confirm
 * callback.
 */
package fleet.frontend.debug

import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.CoroutineScope
import noria.NoriaContext
import noria.lens
import noria.model.ActionContext
import noria.model.PopupDirection
import noria.model.PopupPlace
import noria.model.Propagate
import noria.ui.components.PopupPosition
import noria.ui.components.withCloseablePopup
import noria.ui.events.HandlerScope

internal class DebugNotebookInputClosure3x1(private val input: NoteInputModel,
                                            private val arrowUpPerform: CoroutineScope.(ActionContext) -> Propagate,
                                            private val arrowDownPerform: CoroutineScope.(ActionContext) -> Propagate,
                                            private val pluginScope: PluginScope,
                                            private val onConfirm: HandlerScope.(String) -> Unit) : (NoriaContext) -> Unit {

  override operator fun invoke(context: NoriaContext) {
    // Read once, so that the lens and the close handler both work on the same cell.
    val resultStateCell = input.resultStateCell
    // the popup is open while the lensed result cell says so
    val cell = context.lens(resultStateCell, DebugNotebookInputClosure3x1x1, DebugNotebookInputClosure3x1x2)
    val position = PopupPosition(place = PopupPlace.Bottom, direction = PopupDirection.LeftToRight)
    context.withCloseablePopup(cell,
                               DebugNotebookInputClosure3x1x3(resultStateCell),
                               position,
                               content = DebugNotebookInputClosure3x1x4(arrowUpPerform, arrowDownPerform, input, pluginScope, onConfirm))
  }
}
