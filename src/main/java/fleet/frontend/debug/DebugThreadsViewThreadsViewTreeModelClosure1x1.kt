/*
 * Handles a selection change in the threads tree. When exactly one item is selected and it is a
 * stack frame, that frame is activated in a coroutine on the plug-in scope.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.DebugStackFrameEntity
import fleet.frontend.navigation.ViewEntity
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.ui.components.tree.TreeItem
import noria.ui.events.HandlerScope

internal class DebugThreadsViewThreadsViewTreeModelClosure1x1(
  private val pluginScope: PluginScope,
  private val debugView: ViewEntity<*>,
  private val sessionEntity: DebugSessionEntity,
) : (HandlerScope, List<TreeItem<*>>) -> Unit {
  override fun invoke(handlerScope: HandlerScope, selectedItems: List<TreeItem<*>>) {
    // selecting a frame makes it the active one, without moving the focus
    val frame = selectedItems.singleOrNull()?.item as? DebugStackFrameEntity ?: return
    // The activation is launched, not awaited, so the handler returns at once; zero or several
    // items, or a non-frame item, do nothing.
    pluginScope.launch {
      setActiveDebugFrame(debugView, sessionEntity, frame, focus = false)
    }
  }
}
