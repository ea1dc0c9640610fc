/*
 * Handles confirming an item in the threads tree. A single selected stack frame is activated with
 * focus and the event stops there; in any other case it continues.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.DebugStackFrameEntity
import fleet.frontend.navigation.ViewEntity
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.model.Propagate
import noria.ui.components.tree.TreeItem
import noria.ui.events.HandlerScope

internal class DebugThreadsViewThreadsViewTreeModelClosure1x2(
  private val pluginScope: PluginScope,
  private val debugView: ViewEntity<*>,
  private val sessionEntity: DebugSessionEntity,
) : (HandlerScope, List<TreeItem<*>>) -> Propagate {
  override fun invoke(handlerScope: HandlerScope, selectedItems: List<TreeItem<*>>): Propagate {
    // confirming a frame makes it the active one and moves the focus to its editor
    val frame = selectedItems.singleOrNull()?.item as? DebugStackFrameEntity ?: return Propagate.CONTINUE
    pluginScope.launch {
      setActiveDebugFrame(debugView, sessionEntity, frame, focus = true)
    }
    // STOP is returned as soon as the activation is launched, before it finishes.
    return Propagate.STOP
  }
}
