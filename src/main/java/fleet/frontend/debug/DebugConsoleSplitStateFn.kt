/*
 * Creates the durable split-state cell for one debug console. Its key string is built from the
 * entity's eid, so each console keeps a separate split layout.
 */
package fleet.frontend.debug

import fleet.frontend.ui.db.durableState
import noria.NoriaContext
import noria.StateCell
import noria.impl.RTenterScope
import noria.impl.RTexitScope
import noria.ui.components.split.SplitState

internal class DebugConsoleSplitStateFn(private val debugConsoleEntity: DebugConsoleEntity) : Function2<NoriaContext, SplitState, StateCell<SplitState>> {
  override fun invoke(context: NoriaContext, initialState: SplitState): StateCell<SplitState> {
    context.RTenterScope(127)
    // initialState is not stored directly. It is handed to
    // DebugConsoleViewRenderDebugConsoleViewSplitStateClosure1x2x1, which durableState receives
    // along with the entity and key.
    val stateCell = context.durableState(debugConsoleEntity, "debug-console-view-split-state-" + debugConsoleEntity.eid, DebugConsoleViewRenderDebugConsoleViewSplitStateClosure1x2x1(initialState))
    context.RTexitScope()
    return stateCell
  }
}
