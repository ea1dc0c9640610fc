/*
 * When invoked, it stores a BreakpointsViewBreakpointTreeClosure1x1 built from treeModel under
 * BreakpointEntitiesDataKey in the given focus data, where readers of that key find it.
 */
package fleet.frontend.debug

import noria.ui.components.tree.TreeModel
import noria.ui.core.FocusDataContext

internal class BreakpointsViewBreakpointTreeClosure(
  private val treeModel: TreeModel<Any?>
) : (FocusDataContext) -> Unit {
  override fun invoke(focusData: FocusDataContext) {
    focusData.put(
      BreakpointEntitiesDataKey,
      BreakpointsViewBreakpointTreeClosure1x1(treeModel)
    )
  }
}
