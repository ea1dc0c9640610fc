/*
 * Handles a selection in the evaluate-expression popup tree: when exactly one item is selected and
 * it is a debug variable, it starts a saga in the plugin scope built from that variable.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugVariableEntity
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.model.Propagate
import noria.ui.components.tree.TreeItem
import noria.ui.events.HandlerScope

internal class EvaluateExpressionViewEvaluateExpressionPopupTreeModelClosure(private val pluginScope: PluginScope) : (HandlerScope, List<TreeItem<*>>) -> Propagate {
  override fun invoke(scope: HandlerScope, selectedItems: List<TreeItem<*>>): Propagate {
    // singleOrNull yields null for empty or multi-item selections, so nothing starts.
    when (val item = selectedItems.singleOrNull()?.item) {
      is DebugVariableEntity -> {
        pluginScope.saga(body = EvaluateExpressionViewEvaluateExpressionPopupTreeModelClosure1x1(item))
      }
    }
    // Stops propagation in every case, even when no saga was started.
    return Propagate.STOP
  }
}
