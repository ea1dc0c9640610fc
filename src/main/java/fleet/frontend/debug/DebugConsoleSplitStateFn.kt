package fleet.frontend.debug

import com.jetbrains.rhizomedb.Entity
import fleet.frontend.ui.db.durableState
import noria.NoriaContext
import noria.StateCell
import noria.impl.RTenterScope
import noria.impl.RTexitScope
import noria.ui.components.split.SplitState

internal class DebugConsoleSplitStateFn(private val debugConsoleEntity: DebugConsoleEntity) : Function2<NoriaContext, SplitState, StateCell<SplitState>> {
  override fun invoke(stateWithDurableInit: NoriaContext, v: SplitState): StateCell<SplitState> {
    stateWithDurableInit.RTenterScope(127)
    val stateCell = stateWithDurableInit.durableState((debugConsoleEntity as Entity), "debug-console-view-split-state-" + debugConsoleEntity.eid, DebugConsoleViewRenderDebugConsoleViewSplitStateClosure1x2x1(v))
    stateWithDurableInit.RTexitScope()
    return stateCell
  }
}
