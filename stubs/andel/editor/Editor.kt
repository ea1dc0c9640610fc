// Stand-in for the host IDE: andel.editor, carets and editor markers.
package andel.editor

import fleet.util.openmap.MutableBoundedOpenMap

data class CaretPosition(val offset: Long, val selectionStart: Long = offset, val selectionEnd: Long = offset) {
  val hasSelection: Boolean get() = selectionStart != selectionEnd
}

data class CaretId(val id: Long)

data class Caret(val position: CaretPosition, val caretId: CaretId) {
  val offset: Long get() = position.offset
}

data class MultiCaretData(val carets: List<Caret>) {
  fun caret(id: CaretId): Caret? = carets.firstOrNull { it.caretId == id }
}

interface Editor

enum class EditorCommandType { NAVIGATION }

sealed class EditorFocusPlace {
  data class Interline(val data: Any?) : EditorFocusPlace()
}

class SimpleMultiCaretState(data: MultiCaretData, primaryCaretId: CaretId, userData: MutableBoundedOpenMap<Editor, Any>)
