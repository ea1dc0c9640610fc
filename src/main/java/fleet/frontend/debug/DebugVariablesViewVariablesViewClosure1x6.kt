/*
 * Builds the action that adds a new watch to the active stack frame. When the action runs, it
 * starts a saga tied to the frame and performs one change. That change creates a shared watch
 * bound to the frame and opens a watch document and editor for it. It then marks the watch as the
 * one being edited, selects it in the tree state and moves focus to the variables tree.
 */
package fleet.frontend.debug

import fleet.common.debug.BoundDebugWatchEntity
import fleet.common.debug.ChildrenSyncState
import fleet.common.debug.DebugEntity
import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.DebugStackFrameEntity
import fleet.common.debug.DebugWatchEntity
import fleet.frontend.navigation.ViewEntity
import fleet.kernel.change
import fleet.kernel.saga
import fleet.kernel.shared
import noria.StateCell
import noria.model.ActionBuilder
import noria.model.Presenter
import noria.model.components.TreePath
import noria.model.components.TreeState
import noria.model.components.select

internal class DebugVariablesViewVariablesViewClosure1x6(
  private val activeFrame: DebugStackFrameEntity,
  private val debugSessionEntity: DebugSessionEntity,
  private val toolEntity: ViewEntity<*>,
  private val treeStateCell: StateCell<TreeState>,
) : (ActionBuilder) -> Presenter {
  override fun invoke(actionBuilder: ActionBuilder): Presenter =
    actionBuilder.callback {
      coroutineScope.saga(activeFrame) {
        change {
          // When the frame has no position, the callback does nothing, because the watch editor is
          // created at that position.
          activeFrame.position?.let { position ->
            val boundedWatch = shared {
              // The watch is created inside a shared block and is tied to the suspension's backend
              // and the session's debugger id.
              val newWatch = DebugWatchEntity(activeFrame.stack.suspension.backend, debugSessionEntity.debuggerId)
              val watch = BoundDebugWatchEntity(newWatch, activeFrame)
              // The new watch starts with its children marked as not yet fetched.
              watch[DebugEntity.childrenSyncStateAttr] = ChildrenSyncState.NotFetched
              watch
            }
            createWatchDocumentAndEditor(boundedWatch, position, debugSessionEntity.debugSessionId)

            setEditingWatchEntity(toolEntity, boundedWatch)
            val path = boundedWatch.toTreeKey()
            // The selection path puts the watch's tree key in front of a one-element path that
            // holds Unit.
            treeStateCell.update { it.select(TreePath(path, TreePath(Unit, null))) }
            focusVariablesTree(toolEntity, activeFrame)
          }
        }
      }
    }
}
