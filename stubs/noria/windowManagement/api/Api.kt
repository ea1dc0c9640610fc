// Stand-in for the host IDE: the window manager's clipboard, kept in memory (a test reads `Clipboard.text`).
package noria.windowManagement.api

import fleet.host.perHost

class ClipboardType(val mimeType: String) {
  override fun toString(): String = mimeType
}

data class ClipboardEntry(val type: ClipboardType, val text: String)

class Clipboard {
  var entries: List<ClipboardEntry> = emptyList()
    internal set

  val text: String? get() = entries.firstOrNull()?.text
}

class WindowManager private constructor() {
  internal val clipboardStore = Clipboard()

  companion object {
    val current: WindowManager by perHost { WindowManager() }
  }
}
