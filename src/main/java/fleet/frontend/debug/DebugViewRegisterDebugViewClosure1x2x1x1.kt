package fleet.frontend.debug

import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.exists
import fleet.common.debug.DebugStackFrameEntity
import fleet.kernel.change
import kotlinx.collections.immutable.persistentHashSetOf
import noria.model.components.TreePath
import noria.model.components.select

// Navigating to the debug view with a stack and a frame selects the frame's session and puts the frame under the
// threads tree's cursor; without them the view is only shown
internal class DebugViewRegisterDebugViewClosure1x2x1x1(private val entity: DebugViewEntity) : suspend (DebugViewLocation) -> Unit {
  override suspend fun invoke(location: DebugViewLocation) {
    val debugStackId = location.debugStackId ?: return
    // Both ids are required; a location that has only one of them selects nothing.
    val debugStackFrameId = location.debugStackFrameId ?: return
    change {
      val frame = entity(DebugStackFrameEntity.debugStackFrameIdAttr, debugStackFrameId)
      // The view may have closed, or the frame may be gone, by the time this change runs; then
      // nothing is selected.
      if (entity.exists() && frame != null) {
        val session = frame.stack.suspension.session
        // The session becomes both the cursor and the only selected item of the processes list.
        entity[DebugViewEntity.processesListStateAttr] = entity.processesListState.copy(session, persistentHashSetOf(session))
        // The path is built leaf first: the frame under its stack, under the Unit root.
        entity[DebugViewEntity.threadsTreeStateAttr] =
          entity.threadsTreeState.select(TreePath(debugStackFrameId, TreePath(debugStackId, TreePath(Unit, null))))
      }
    }
  }
}
