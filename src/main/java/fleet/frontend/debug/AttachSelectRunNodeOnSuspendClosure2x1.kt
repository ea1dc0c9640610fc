/*
 * Reacts to a suspension by opening the debug view for the frame's stack and frame ids in the last
 * focused window, as an activated preview. It then selects the suspension's session in the run
 * views.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugStackFrameEntity
import fleet.common.debug.DebugSuspensionEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.navigation.navigate
import kotlinx.coroutines.CoroutineScope

/**
 * Opens the debug view at the suspended [frame] and makes it the active frame.
 */
internal class AttachSelectRunNodeOnSuspendClosure2x1(
  private val frame: DebugStackFrameEntity,
  private val suspension: DebugSuspensionEntity,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val targetWindow = lastFocusedWindow()
    val debugView = navigate(
      DebugViewTypeId,
      DebugViewLocation(frame.stack.debugStackId, frame.debugStackFrameId),
      ShowOpts(
        asPreview = true,
        activate = true,
        targetWindow = targetWindow,
      )
    )
    val session = suspension.session
    session.selectInRunViews()
    val roundsDebugView = debugView?.userEntity as? DebugViewEntity
    // The frame becomes active only when navigation returned a view whose userEntity is a
    // DebugViewEntity.
    if (debugView != null && roundsDebugView != null) {
      setActiveDebugFrame(
        debugView,
        session,
        frame,
        true,
      )
    }
  }
}
