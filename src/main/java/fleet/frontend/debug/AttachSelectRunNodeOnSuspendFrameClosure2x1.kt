package fleet.frontend.debug

import fleet.common.debug.DebugStackFrameEntity
import fleet.common.debug.DebugSuspensionEntity
import fleet.common.debug.frames
import fleet.common.debug.stacks

// The top frame of the suspended stack, once its frames are there
internal class AttachSelectRunNodeOnSuspendFrameClosure2x1(private val suspension: DebugSuspensionEntity) : () -> DebugStackFrameEntity? {
  /**
   * Null while the session has no stack for this suspension, or while that stack has no frames
   * yet.
   */
  override fun invoke(): DebugStackFrameEntity? =
    suspension.session.stacks.firstOrNull { it.suspension == suspension }?.frames?.firstOrNull()
}
