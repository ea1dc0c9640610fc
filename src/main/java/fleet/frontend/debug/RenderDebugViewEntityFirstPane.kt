/*
 * Renders the first pane of the outer split. It first sets up the split state for the inner
 * processes-to-threads split, then draws that split. RenderDebugViewEntityInnerSplitView supplies
 * the inner split's two panes.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugSessionEntity
import fleet.frontend.navigation.ViewEntity
import noria.NoriaContext
import noria.impl.RTclosure
import noria.impl.RTenterScope
import noria.impl.RTexitScope
import noria.ui.components.split.SplitDirection
import noria.ui.components.split.splitView

internal class RenderDebugViewEntityFirstPane(
  private val debugViewEntity: DebugViewEntity,
  private val isInBottomPanel: Boolean,
  private val debugSessions: List<DebugSessionEntity>,
  private val firstSplitDirection: SplitDirection,
  private val viewEntity: ViewEntity<*>,
) : Function1<NoriaContext, Unit> {
  override fun invoke(context: NoriaContext) {
    RTenterScope(context, 398)
    // The state key depends on the panel: in the bottom panel it is ProcessesToThreadsHorizontal,
    // otherwise ProcessesToThreadsVertical. The value 0.3F is passed with the key.
    val pair = context.initDebugViewSplitState(debugViewEntity, if (isInBottomPanel) DebugSplitKeys.ProcessesToThreadsHorizontal else DebugSplitKeys.ProcessesToThreadsVertical, 0.3F)
    RTexitScope(context)
    // The returned pair holds the stretch policy first and the split state second.
    val innerSplitStretchPolicy = pair.component1()
    val innerSplitState = pair.component2()
    RTenterScope(context, 404)
    // The inner split is always VERTICAL. Only the state key changes with the panel.
    context.splitView(SplitDirection.VERTICAL, innerSplitStretchPolicy, splitState = innerSplitState,
                      viewFactory = RTclosure(arrayOf(debugViewEntity, debugSessions, firstSplitDirection, viewEntity),
                                              RenderDebugViewEntityInnerSplitView(debugViewEntity, debugSessions, firstSplitDirection, viewEntity)))
    RTexitScope(context)
  }
}
