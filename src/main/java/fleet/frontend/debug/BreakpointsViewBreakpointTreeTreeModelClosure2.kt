/*
 * Handles a selection of tree items by navigating to their breakpoints in the captured window,
 * with sticky set and forceOpen cleared; the handler scope is not used, and the result of
 * navigateToBreakpoints is discarded.
 */
package fleet.frontend.debug

import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.WindowEntity
import fleet.kernel.plugins.PluginScope
import noria.ui.components.tree.TreeItem
import noria.ui.events.HandlerScope

internal class BreakpointsViewBreakpointTreeTreeModelClosure2(private val pluginScope: PluginScope, private val window: WindowEntity) : (HandlerScope, List<TreeItem<*>>) -> Unit {
  override fun invoke(handlerScope: HandlerScope, selected: List<TreeItem<*>>) {
    navigateToBreakpoints(selected, pluginScope, ShowOpts(window = window, sticky = true, forceOpen = false))
  }
}
