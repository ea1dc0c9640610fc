/*
 * Fills the two panes of the debug view's outer split. The first pane is handed to
 * RenderDebugViewEntityFirstPane, which builds a nested split. The second pane is handed to
 * RenderDebugViewEntitySecondPane. Each renderer is wrapped in RTclosure along with an array of
 * the values it captures.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugSessionEntity
import fleet.frontend.navigation.ViewEntity
import noria.impl.RTclosure
import noria.ui.components.split.SplitContext
import noria.ui.components.split.SplitDirection
import noria.ui.components.split.SplitModel

internal class DebugViewRenderDebugViewEntityClosure2(
  private val debugViewEntity: DebugViewEntity,
  private val isInBottomPanel: Boolean,
  private val debugSessions: List<DebugSessionEntity>,
  private val firstSplitDirection: SplitDirection,
  private val viewEntity: ViewEntity<*>,
) : Function2<SplitContext, SplitModel, Unit> {
  override fun invoke(split: SplitContext, model: SplitModel) {
    // The capture array holds the same five values that are passed to the first-pane renderer's
    // constructor.
    split.first(content = RTclosure(arrayOf(debugViewEntity, isInBottomPanel, debugSessions, firstSplitDirection, viewEntity),
                                    RenderDebugViewEntityFirstPane(debugViewEntity, isInBottomPanel, debugSessions, firstSplitDirection, viewEntity)))
    // The second pane needs only the debug view and view entities, so its capture array holds just
    // those two.
    split.second(content = RTclosure(arrayOf(debugViewEntity, viewEntity),
                                     RenderDebugViewEntitySecondPane(debugViewEntity, viewEntity)))
  }
}
