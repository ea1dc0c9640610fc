/*
 * Sets the enabled flag to toEnable on each listed breakpoint inside a shared change, skipping
 * entities that no longer exist.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.exists

import fleet.common.debug.DebugBreakpointEntity
import fleet.kernel.SharedChangeScope

internal class DebugActionsToggleDebugBreakpointEnabledActionClosure1x1x1x1x1x1(private val breakpointEntities: List<DebugBreakpointEntity>, private val toEnable: Boolean) : (SharedChangeScope) -> Unit {
  override fun invoke(scope: SharedChangeScope) {
    breakpointEntities.filter { it.exists() }.forEach { it.setEnabled(toEnable) }
  }

}
