// Stand-in for the host IDE: andel.editor, carets and editor markers.
package andel.editor

import fleet.util.openmap.MutableBoundedOpenMap

/** A caret at [offset], with its selection [selectionStart, selectionEnd) (empty by default). */
data class CaretPosition(val offset: Long, val selectionStart: Long = offset, val selectionEnd: Long = offset) {
  val hasSelection: Boolean get() = selectionStart != selectionEnd
}

data class CaretId(val id: Long)

data class Caret(val position: CaretPosition, val caretId: CaretId) {
  val offset: Long get() = position.offset
}

/** The carets of an editor. */
data class MultiCaretData(val carets: List<Caret>) {
  fun caret(id: CaretId): Caret? = carets.firstOrNull { it.caretId == id }
}

/** An editor as the editor model sees it. */
interface Editor

enum class EditorCommandType { NAVIGATION }

sealed class EditorFocusPlace {
  data class Interline(val data: Any?) : EditorFocusPlace()
}

class SimpleMultiCaretState(val data: MultiCaretData, val primaryCaretId: CaretId, val userData: MutableBoundedOpenMap<Editor, Any>)
