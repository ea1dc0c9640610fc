/*
 * Sets one given enabled value on a fixed list of breakpoints. The perform callback launches a
 * coroutine that opens a change and applies the value inside a shared block.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugBreakpointEntity
import fleet.kernel.change
import fleet.kernel.shared

import kotlinx.coroutines.launch

import noria.model.PerformScope

internal class DebugActionsToggleDebugBreakpointEnabledActionClosure1x1x1(
  private val breakpointEntities: List<DebugBreakpointEntity>,
  private val enabled: Boolean,
) : (PerformScope) -> Unit {
  override fun invoke(scope: PerformScope) {
    // Launched, so invoke returns before the change is applied.
    scope.coroutineScope.launch {
      change {
        shared(DebugActionsToggleDebugBreakpointEnabledActionClosure1x1x1x1x1x1(breakpointEntities, enabled))
      }
    }
  }
}
