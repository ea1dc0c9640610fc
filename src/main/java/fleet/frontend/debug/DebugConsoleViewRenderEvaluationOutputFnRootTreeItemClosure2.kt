/*
 * Builds the tree's root items with the text item first and the variable item second, skipping any
 * that is null. When both are null, the list is empty.
 */
package fleet.frontend.debug

import noria.ClosureContext
import noria.ui.components.tree.TreeItem

internal class DebugConsoleViewRenderEvaluationOutputFnRootTreeItemClosure2(private val textTreeItem: TreeItem<Unit>?, private val variableTreeItem: TreeItem<*>?) : Function1<ClosureContext, List<TreeItem<Any>>> {
  override fun invoke(context: ClosureContext): List<TreeItem<Any>> = buildList {
    textTreeItem?.let { add(it as TreeItem<Any>) }
    variableTreeItem?.let { add(it as TreeItem<Any>) }
  }
}
