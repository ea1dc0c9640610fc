// Stand-in for the host IDE: the window manager's clipboard accessors.
package noria.windowManagement.extensions

import noria.windowManagement.api.Clipboard
import noria.windowManagement.api.ClipboardEntry
import noria.windowManagement.api.ClipboardType
import noria.windowManagement.api.WindowManager

val WindowManager.clipboard: Clipboard get() = clipboardStore

private val textType = ClipboardType("text/plain")

val Clipboard.TEXT: ClipboardType get() = textType

suspend fun Clipboard.setContent(vararg entries: ClipboardEntry) {
  this.entries = entries.toList()
}
