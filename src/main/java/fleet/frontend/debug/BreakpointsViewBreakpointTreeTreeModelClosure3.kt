/*
 * Handles a selection of tree items by navigating to their breakpoints in the captured window,
 * with sticky cleared and forceOpen set. It returns the Propagate value from navigateToBreakpoints
 * to its caller unchanged.
 */
package fleet.frontend.debug

import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.WindowEntity
import fleet.kernel.plugins.PluginScope
import noria.model.Propagate
import noria.ui.components.tree.TreeItem
import noria.ui.events.HandlerScope

internal class BreakpointsViewBreakpointTreeTreeModelClosure3(private val pluginScope: PluginScope, private val window: WindowEntity) : (HandlerScope, List<TreeItem<*>>) -> Propagate {
  override fun invoke(handlerScope: HandlerScope, selected: List<TreeItem<*>>): Propagate = navigateToBreakpoints(selected, pluginScope, ShowOpts(window = window, sticky = false, forceOpen = true))
}
