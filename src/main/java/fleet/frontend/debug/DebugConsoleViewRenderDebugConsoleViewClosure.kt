package fleet.frontend.debug

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.unit.dp
import fleet.frontend.ui.db.stateWithDurableInit
import kotlin.Unit
import noria.NoriaContext
import noria.impl.RTclosure
import noria.impl.RTenterScope
import noria.impl.RTexitScope
import noria.ui.components.split.SplitDirection
import noria.ui.components.split.SplitPart
import noria.ui.components.split.SplitState
import noria.ui.components.split.StretchPolicy
import noria.ui.components.split.splitView

internal class DebugConsoleViewRenderDebugConsoleViewClosure(private val debugConsoleEntity: DebugConsoleEntity, private val debugNotebooks: List<DebugConsoleNotebookEntity>) : Function1<RowScope, Unit> {
  override fun invoke(row: RowScope) {
    val `$composer` = (row as NoriaContext)
    val splitStretchPolicy = StretchPolicy.PartPreserve(SplitPart.FIRST, 240.dp, 120.dp)
    `$composer`.RTenterScope(128)
    val splitState = `$composer`.stateWithDurableInit<SplitState>(DebugConsoleViewSplitKey, DebugConsoleViewRenderDebugConsoleViewSplitStateClosure1x1(splitStretchPolicy), RTclosure(arrayOf(debugConsoleEntity), DebugConsoleSplitStateFn(debugConsoleEntity)))
    `$composer`.RTexitScope()
    `$composer`.RTenterScope(129)
    val notebooksListState = `$composer`.notebooksListState(debugConsoleEntity, debugNotebooks)
    `$composer`.RTexitScope()
    `$composer`.RTenterScope(133)
    `$composer`.splitView(SplitDirection.HORIZONTAL, splitStretchPolicy, state = splitState, content = RTclosure(arrayOf(debugNotebooks, notebooksListState), DebugConsoleSplitFn(debugNotebooks, notebooksListState)))
    `$composer`.RTexitScope()
  }
}
