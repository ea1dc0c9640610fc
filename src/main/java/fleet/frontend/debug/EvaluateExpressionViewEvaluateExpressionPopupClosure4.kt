/*
 * Runs inside withEntities for the variable, reads its children sync state, and expands the
 * variable's node in the given tree model once that state shows fetched children or an error.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugVariableEntity
import fleet.kernel.withEntities

import kotlinx.coroutines.CoroutineScope

import noria.ui.components.tree.TreeModel

class EvaluateExpressionViewEvaluateExpressionPopupClosure4(
  private val debugVariableEntity: DebugVariableEntity,
  private val treeModel: TreeModel<Any>
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    withEntities(debugVariableEntity) {
      // Expand the node once its children are fetched or fetching failed
      val fetchStatus = debugVariableEntity.childrenSyncState
      if (fetchStatus.childrenFetched || fetchStatus.hasError) {
        // When toTreePath returns null, nothing is expanded, so a variable with no path in the
        // tree is skipped.
        debugVariableEntity.toTreePath()?.let {
          treeModel.expand(it)
        }
      }
    }
  }
}
