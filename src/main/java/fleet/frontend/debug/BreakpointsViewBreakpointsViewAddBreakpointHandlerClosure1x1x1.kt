package fleet.frontend.debug

import fleet.kernel.plugins.PluginScope
import noria.ui.events.HandlerScope

// The "+" of the exception breakpoints group opens the exception chooser
internal class BreakpointsViewBreakpointsViewAddBreakpointHandlerClosure1x1x1(
  private val pluginScope: PluginScope
) : (HandlerScope) -> Unit {
  /**
   * Opens the exception chooser in the goto panel, using the given plugin scope.
   */
  override fun invoke(handlerScope: HandlerScope) {
    handlerScope.addExceptionBreakpoint(pluginScope)
  }
}
