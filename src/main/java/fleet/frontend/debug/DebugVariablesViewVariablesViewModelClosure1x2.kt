/*
 * Identity mapping for tree paths: returns the given path unchanged and ignores the closure
 * context.
 */
package fleet.frontend.debug

import noria.ClosureContext
import noria.model.components.TreePath

internal object DebugVariablesViewVariablesViewModelClosure1x2 : (ClosureContext, TreePath) -> TreePath {
  override fun invoke(context: ClosureContext, path: TreePath): TreePath {
    return path
  }
}
