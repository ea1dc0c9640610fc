// Stand-in for the host IDE: the frontend settings. Every setting has its default value here.
package fleet.frontend.settings

class FrontendSettingKey<T>(val id: String, val defaultValue: T)

fun <T> queryFrontendSettings(key: FrontendSettingKey<T>): T = key.defaultValue
