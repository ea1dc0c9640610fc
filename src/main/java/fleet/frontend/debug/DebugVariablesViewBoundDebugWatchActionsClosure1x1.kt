/*
 * Starts editing a bound debug watch from the variables view. When invoked, a saga bound to the
 * active frame runs one change that, if the watch still exists and the frame has a position, opens
 * a document and editor for the watch, marks it as the tool view's edited watch, then cancels any
 * tree search and selects the watch's tree path.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.exists
import fleet.common.debug.BoundDebugWatchEntity
import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.DebugStackFrameEntity
import fleet.frontend.navigation.ViewEntity
import fleet.kernel.change
import fleet.kernel.saga
import noria.model.PerformScope
import noria.model.Requirement
import noria.model.components.TreePath
import noria.ui.components.tree.TreeModel

internal class DebugVariablesViewBoundDebugWatchActionsClosure1x1(
  private val activeFrame: DebugStackFrameEntity,
  private val boundWatch: BoundDebugWatchEntity,
  private val debugSessionEntity: DebugSessionEntity,
  private val toolEntity: ViewEntity<*>,
  private val variablesTreeModel: Requirement<TreeModel<Any>>,
  private val treePath: TreePath,
) : (PerformScope) -> Unit {
  override fun invoke(scope: PerformScope) {
    // The saga is bound to the active frame, so it stops once the frame is gone
    scope.coroutineScope.saga(activeFrame) {
      change {
        val position = activeFrame.position
        // Both checks run inside the change, so a watch deleted or a frame left without a position
        // before the saga runs leads to no edit at all.
        if (boundWatch.exists() && position != null) {
          createWatchDocumentAndEditor(boundWatch, position, debugSessionEntity.debugSessionId)
          setEditingWatchEntity(toolEntity, boundWatch)
          scope.getValue(variablesTreeModel).cancelSearch()
          scope.getValue(variablesTreeModel).select(treePath)
        }
      }
    }
  }
}
