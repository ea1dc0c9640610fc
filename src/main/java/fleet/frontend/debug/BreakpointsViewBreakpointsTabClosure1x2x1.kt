/*
 * Returns the view-builder callback for the breakpoints tab. It first applies the tool closing
 * policy, then returns a renderer that draws the breakpoints view for the given plugin scope and
 * tab.
 */
package fleet.frontend.debug

import fleet.frontend.navigation.Renderer
import fleet.frontend.navigation.ViewBuilder
import fleet.frontend.navigation.ViewHandle
import fleet.frontend.navigation.setupToolClosingPolicy
import fleet.kernel.plugins.PluginScope

internal fun BreakpointsViewBreakpointsTabClosure1x2x1(
  pluginScope: PluginScope,
  view: BreakpointsTabEntity,
): ViewBuilder<Unit>.(ViewHandle<Unit>) -> Renderer =
  { handle ->
    setupToolClosingPolicy()
    Renderer {
      breakpointsView(pluginScope, view)
    }
  }
