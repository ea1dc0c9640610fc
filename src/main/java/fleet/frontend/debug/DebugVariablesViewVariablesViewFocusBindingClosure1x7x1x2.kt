/*
 * When the focus changes in the Variables pane, passes the new focus place, which may be null, and
 * the session to an async change on the plug-in scope.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugSessionEntity
import fleet.kernel.plugins.PluginScope

internal class DebugVariablesViewVariablesViewFocusBindingClosure1x7x1x2(
  private val pluginScope: PluginScope,
  private val debugSessionEntity: DebugSessionEntity,
) : (Any?, DebugViewWatchesFocusPlace?) -> Unit {
  override fun invoke(binding: Any?, newFocusState: DebugViewWatchesFocusPlace?) {
    pluginScope.changeAsync(DebugVariablesViewVariablesViewFocusBindingClosure1x7x1x2x1(debugSessionEntity, newFocusState))
  }
}
