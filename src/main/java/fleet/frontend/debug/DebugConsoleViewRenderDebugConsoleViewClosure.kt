/*
 * Builds the debug console body as a horizontal split. It first gets the split state through
 * stateWithDurableInit, with DebugConsoleSplitStateFn supplying the durable cell. It then gets the
 * notebook list state and renders splitView, where DebugConsoleSplitFn fills both parts.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.unit.dp
import fleet.frontend.ui.db.stateWithDurableInit
import noria.NoriaContext
import noria.impl.RTclosure
import noria.impl.RTenterScope
import noria.impl.RTexitScope
import noria.ui.components.split.SplitDirection
import noria.ui.components.split.SplitPart
import noria.ui.components.split.StretchPolicy
import noria.ui.components.split.splitView

internal class DebugConsoleViewRenderDebugConsoleViewClosure(private val debugConsoleEntity: DebugConsoleEntity, private val debugNotebooks: List<DebugConsoleNotebookEntity>) : Function1<RowScope, Unit> {
  override fun invoke(row: RowScope) {
    // The row receiver must also be a NoriaContext, or this cast throws ClassCastException.
    val context = (row as NoriaContext)
    // This one policy object seeds the initial split state and is also passed to splitView, so
    // both use the same settings. It preserves the FIRST part, which is the notebook list.
    val splitStretchPolicy = StretchPolicy.PartPreserve(SplitPart.FIRST, 240.dp, 120.dp)
    context.RTenterScope(128)
    val splitState = context.stateWithDurableInit(DebugConsoleViewSplitKey, DebugConsoleViewRenderDebugConsoleViewSplitStateClosure1x1(splitStretchPolicy), RTclosure(arrayOf(debugConsoleEntity), DebugConsoleSplitStateFn(debugConsoleEntity)))
    context.RTexitScope()
    context.RTenterScope(129)
    // This cell must exist before splitView, because both split parts read it.
    val notebooksListState = context.notebooksListState(debugConsoleEntity, debugNotebooks)
    context.RTexitScope()
    context.RTenterScope(133)
    context.splitView(SplitDirection.HORIZONTAL, splitStretchPolicy, state = splitState, content = RTclosure(arrayOf(debugNotebooks, notebooksListState), DebugConsoleSplitFn(debugNotebooks, notebooksListState)))
    context.RTexitScope()
  }
}
