/*
 * When loaded, registers the debugger's UI pieces and actions into the contribution scope, and its
 * companion object serves as the plugin's key.
 */
package fleet.frontend.debug

import fleet.frontend.debug.v2.debugV2
import fleet.frontend.entityInterlineRenderer
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.PluginScope

class DebugPlugin : Plugin<Unit> {
  override val key: Plugin.Key<Unit> = DebugPlugin

  override fun ContributionScope.load(pluginScope: PluginScope) {
    debugV2()
    attachDebuggerEntrypoint()

    breakpointsTab(pluginScope)

    editorRunAndDebugPanel()

    exceptionGotoProvider()

    installDebugActions()
    registerDebugActionIds()
    registerDebugConsole()
    registerDebugView()


    // The view is rebuilt from the plugin scope on each render call, then invoked with the
    // interline and the map.
    entityInterlineRenderer(BreakpointSettingsInterlineEntity::class) { interline, map ->
      breakpointSettingsInterlineEntityView(pluginScope).invoke(this, interline, map)
    }
  }

  companion object : Plugin.Key<Unit>
}
