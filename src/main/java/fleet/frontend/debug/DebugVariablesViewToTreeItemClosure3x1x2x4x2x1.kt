/*
 * A suspending block that ignores the coroutine scope it receives. It asks the plugin scope to
 * apply a change built from the bound watch through changeAsync.
 */
package fleet.frontend.debug

import fleet.common.debug.BoundDebugWatchEntity
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.CoroutineScope

internal class DebugVariablesViewToTreeItemClosure3x1x2x4x2x1(
  private val pluginScope: PluginScope,
  private val boundWatch: BoundDebugWatchEntity,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    pluginScope.changeAsync(DebugVariablesViewToTreeItemClosure3x1x2x4x2x1x1(boundWatch))
  }
}
