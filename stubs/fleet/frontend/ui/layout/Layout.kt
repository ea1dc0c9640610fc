// Stand-in for the host IDE: the frontend's layout pieces (the trigger that closes a dialog, tab placeholders).
package fleet.frontend.ui.layout

import fleet.compose.theme.ThemeKey
import fleet.host.ui.ui
import noria.NoriaContext
import noria.model.KeyTrigger
import noria.model.Trigger

val closeDialogAction: Trigger = KeyTrigger("CloseDialog")

fun NoriaContext.defaultTabPlaceholder(icon: ThemeKey<String>, title: String, message: String,
                                       content: NoriaContext.() -> Unit = {}) {
  ui.child("placeholder", title) {
    child("icon", icon.id)
    child("text", message)
    content()
  }
}
