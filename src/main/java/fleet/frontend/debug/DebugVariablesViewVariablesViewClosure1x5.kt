/*
 * Puts the tree model into the focus data context under the internal variables-tree key each time
 * it is invoked.
 */
package fleet.frontend.debug

import noria.ui.components.tree.TreeModel
import noria.ui.core.FocusDataContext

internal class DebugVariablesViewVariablesViewClosure1x5(private val model: TreeModel<Any>) : (FocusDataContext) -> Unit {
  override fun invoke(focusData: FocusDataContext) {
    focusData.put(InternalDebugDataKeys.variablesTreeModel, model)
  }
}
