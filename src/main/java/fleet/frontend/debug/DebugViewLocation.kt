package fleet.frontend.debug

import fleet.protocol.debug.DebugStackFrameId
import fleet.protocol.debug.DebugStackId
import kotlinx.serialization.Serializable

/** Where the debug view is navigated to: optionally the stack and the frame to show. */
@Serializable
data class DebugViewLocation(
  val debugStackId: DebugStackId? = null,
  val debugStackFrameId: DebugStackFrameId? = null,
)
