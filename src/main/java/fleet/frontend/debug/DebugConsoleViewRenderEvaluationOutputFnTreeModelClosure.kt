/*
 * Identity mapping that returns the given tree path unchanged and ignores the closure context.
 */
package fleet.frontend.debug

import noria.ClosureContext
import noria.model.components.TreePath

internal object DebugConsoleViewRenderEvaluationOutputFnTreeModelClosure : (
  ClosureContext,
  TreePath,
) -> TreePath {
  override fun invoke(context: ClosureContext, treePath: TreePath): TreePath {
    return treePath
  }
}
