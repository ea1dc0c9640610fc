package fleet.frontend.debug

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists

import fleet.common.debug.DebugBreakpointAnchorEntity
import fleet.kernel.shared

// Enables the line's breakpoints when one of them is disabled, otherwise disables them all
internal class DebugActionsToggleDebugBreakpointEnabledActionClosure1x1x2x1x1(
  private val breakpoints: List<DebugBreakpointAnchorEntity>,
) : (ChangeScope) -> Unit {
  override fun invoke(change: ChangeScope) {
    // Anchors deleted since the action started are skipped. With none left, nothing changes.
    val anchors = breakpoints.filter { it.exists() }
    // Example: one enabled and one disabled gives true, so both end enabled.
    val toEnable = anchors.any { !it.debugBreakpointEntity.debugBreakpoint.enabled }
    change.shared {
      anchors.forEach { it.debugBreakpointEntity.setEnabled(toEnable) }
    }
  }
}
