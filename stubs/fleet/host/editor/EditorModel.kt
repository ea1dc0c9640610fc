// Stand-in for the host IDE: the editor model behind editor views and text inputs (also the core's TextEditing).
package fleet.host.editor

import andel.editor.*
import com.jetbrains.rhizomedb.*
import fleet.common.document.*
import fleet.frontend.editor.multiCaret
import fleet.host.ui.TextEditing
import kotlinx.coroutines.Job
import noria.model.components.editor.*

class EditorModelImpl(val editor: EditorEntity) : EditorModel, TextEditing {
  override val currentText: String get() = if (editor.exists()) editor.document.text.toString() else ""

  override fun typeText(text: String) {
    Db.transact {
      if (!editor.exists()) return@transact
      val (from, to) = editor.multiCaret.primaryCaret.position.selection
      editDocument(editor.document, from, to, text)
      setCarets(editor, listOf(CaretPosition(from + text.length)))
    }
  }

  override fun mutate(f: EditorMutation.() -> Unit): Job {
    Db.transact { if (editor.exists()) Mutation(this).f() }
    return Job().apply { complete() }
  }

  private inner class Mutation(val changeScope: ChangeScope) : EditorMutation {
    override fun command(type: EditorCommandType, body: () -> Unit) = body()

    override fun moveCaret(offset: Long) = changeScope.setCarets(editor, listOf(CaretPosition(offset)))

    override fun addHistoryPlace() {}
  }
}

/** The selected range, or the caret's offset twice. */
internal val CaretPosition.selection: Pair<Long, Long>
  get() = if (hasSelection) minOf(selectionStart, selectionEnd) to maxOf(selectionStart, selectionEnd) else offset to offset
