// Stand-in for the host IDE: the frontend's root package (the plug-in scope provided to what a plug-in renders).
package fleet.frontend

import androidx.compose.runtime.ProvidableCompositionLocal
import fleet.frontend.settings.FrontendSettingKey
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.loadedContributions

private fun defaultPluginScope(): PluginScope =
  loadedContributions().firstOrNull()?.contributorScope ?: error("no plug-in is loaded")

val LocalPluginScope: ProvidableCompositionLocal<PluginScope> = ProvidableCompositionLocal { defaultPluginScope() }

@get:JvmName("getLocalPluginScopeLower")
val localPluginScope: ProvidableCompositionLocal<PluginScope> get() = LocalPluginScope

enum class FilesKeyboardNavigation { Navigate, Select }

object FleetFrontendSettingsKeys {
  val filesKeyboardNavigation = FrontendSettingKey("files.keyboardNavigation", FilesKeyboardNavigation.Navigate)
}
