// Stand-in for the host IDE: the editor component's data (what a text input or editor view renders with).
package noria.ui.components.editor

import andel.editor.Editor
import andel.operation.CapturedOffset
import androidx.compose.ui.input.pointer.PointerKeyboardModifiers
import com.jetbrains.rhizomedb.Entity
import noria.model.components.editor.ClosedSyntaxHighlighter
import noria.model.components.editor.PlainSyntaxHighlighter

interface CaretRenderer

object CaretRenderers {
  val Vertical: CaretRenderer = object : CaretRenderer {
    override fun toString(): String = "Vertical"
  }
}

data class EditorData(
  val closedSyntaxHighlighter: ClosedSyntaxHighlighter<*>? = PlainSyntaxHighlighter,
  val multicaret: Any? = null,
  val editor: Entity? = null,
)

class EditorHoverData(val keyboardModifiers: PointerKeyboardModifiers, val offset: Long)

interface EditorOffsets {
  val primaryCaretOffset: Long

  fun rebaseOrNull(offset: CapturedOffset): Long?
}

fun targetOffsetOrPrimaryCaret(target: CapturedOffset?, editor: Editor): Long {
  val offsets = editor as? EditorOffsets ?: error("the editor does not implement EditorOffsets")
  return target?.let { offsets.rebaseOrNull(it) } ?: offsets.primaryCaretOffset
}
