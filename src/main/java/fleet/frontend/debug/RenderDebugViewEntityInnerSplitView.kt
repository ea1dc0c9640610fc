/*
 * Fills the inner split's two panes. The first gets DebugViewRenderDebugViewEntityClosure2x1x1x1,
 * built from the debug view and the session list. The second gets
 * RenderDebugViewEntityInnerSecondPane, which shows threads.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugSessionEntity
import fleet.frontend.navigation.ViewEntity
import noria.impl.RTclosure
import noria.ui.components.split.SplitContext
import noria.ui.components.split.SplitDirection
import noria.ui.components.split.SplitModel

internal class RenderDebugViewEntityInnerSplitView(
  private val debugViewEntity: DebugViewEntity,
  private val debugSessions: List<DebugSessionEntity>,
  private val firstSplitDirection: SplitDirection,
  private val viewEntity: ViewEntity<*>,
) : Function2<SplitContext, SplitModel, Unit> {
  override fun invoke(split: SplitContext, model: SplitModel) {
    // Only the debug view entity and the session list are captured, because those are the only
    // values this pane's renderer takes.
    split.first(content = RTclosure(arrayOf(debugViewEntity, debugSessions),
                                    DebugViewRenderDebugViewEntityClosure2x1x1x1(debugViewEntity, debugSessions)))
    // The capture array lists the same three values, in the same order, as the renderer's
    // constructor.
    split.second(content = RTclosure(arrayOf(firstSplitDirection, debugViewEntity, viewEntity),
                                     RenderDebugViewEntityInnerSecondPane(firstSplitDirection, debugViewEntity, viewEntity)))
  }
}
