package fleet.frontend.debug

import noria.ui.components.tree.TreeModel

// A note's output tree that loses the focus keeps no selection
internal class DebugConsoleViewRenderEvaluationOutputFnClosure1x1(private val treeModel: TreeModel<Any>) : () -> Unit {
  override fun invoke() {
    // Only the cursor is cleared. The copy keeps every other tree field.
    treeModel.state.update { it.copy(cursor = null) }
  }
}
