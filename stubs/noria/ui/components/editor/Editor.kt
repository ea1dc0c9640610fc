// Stand-in for the host IDE: the editor component's data (what a text input or editor view renders with), hover
// data, and the offset an editor action targets.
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

/** What an editor is rendered with: made by the editor stand-in (`editorData`), copied by the plug-in. */
data class EditorData(
  val closedSyntaxHighlighter: ClosedSyntaxHighlighter<*>? = PlainSyntaxHighlighter,
  val multicaret: Any? = null,
  val editor: Entity? = null,
)

class EditorHoverData(val keyboardModifiers: PointerKeyboardModifiers, val offset: Long)

/** What the toolkit needs of an editor (`EditorEntity.asEditor`): the editor stand-in's Editor implements it. */
interface EditorOffsets {
  val primaryCaretOffset: Long

  /** [offset] moved through the edits made since it was captured, or null if it no longer exists. */
  fun rebaseOrNull(offset: CapturedOffset): Long?
}

fun targetOffsetOrPrimaryCaret(target: CapturedOffset?, editor: Editor): Long {
  val offsets = editor as? EditorOffsets ?: error("the editor does not implement EditorOffsets")
  return target?.let { offsets.rebaseOrNull(it) } ?: offsets.primaryCaretOffset
}
