package fleet.frontend.debug

import noria.NoriaContext
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItemOpts

// The root only groups the output and the value: it draws nothing itself
internal object DebugConsoleViewRenderEvaluationOutputFnRootTreeItemClosure3 : (NoriaContext, TreePath, TreeItemOpts) -> Unit {
  /**
   * Must stay empty. The root exists only to hold its children.
   */
  override fun invoke(scope: NoriaContext, treePath: TreePath, opts: TreeItemOpts) {}
}
