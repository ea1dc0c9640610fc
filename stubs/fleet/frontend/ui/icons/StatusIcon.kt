// Stand-in for the host IDE: an icon with a status badge.
package fleet.frontend.ui.icons

import fleet.compose.theme.ThemeKey
import fleet.host.ui.ui
import noria.NoriaContext

fun NoriaContext.statusIcon(icon: ThemeKey<String>, status: ThemeKey<String>) {
  ui.child("icon", "${icon.id} [${status.id}]")
}
