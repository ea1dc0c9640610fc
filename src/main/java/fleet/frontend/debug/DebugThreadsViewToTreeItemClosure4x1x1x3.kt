/*
 * Toggles whether a stack frame is hidden. It sends a ToggleHiddenFrame command with the frame's
 * id, then deletes the frame's stack entity in the database and creates a new one in its place.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.entity
import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.DebugStackEntity
import fleet.common.debug.DebugStackFrameEntity
import fleet.kernel.plugins.PluginScope
import fleet.protocol.debug.DebugSessionCommand
import fleet.protocol.debug.DebugStack
import kotlinx.coroutines.channels.SendChannel

internal class DebugThreadsViewToTreeItemClosure4x1x1x3(private val stackFrame: DebugStackFrameEntity, private val pluginScope: PluginScope) : (SendChannel<DebugSessionCommand>, DebugSessionEntity) -> Unit {
  override fun invoke(commandsChan: SendChannel<DebugSessionCommand>, sessionEntity: DebugSessionEntity) {
    // trySend does not suspend, and its result is ignored, so a command the channel refuses is
    // dropped silently.
    commandsChan.trySend(DebugSessionCommand.ToggleHiddenFrame(stackFrame.debugStackFrameId))
    pluginScope.changeAsync {
      // recreate the frame's stack entity with the same data
      entity(DebugStackFrameEntity.debugStackFrameIdAttr, stackFrame.debugStackFrameId)?.stack?.let { stack ->
        val suspension = stack.suspension
        val index = stack.index
        val debugStack = DebugStack(stack.presentation, stack.debugStackId)
        // Suspension, index, presentation and id are read before delete, because they are copied
        // into the new entity.
        delete(stack)
        DebugStackEntity(suspension, index, debugStack)
      }
    }
  }
}
