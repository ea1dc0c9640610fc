// Stand-in for the host IDE: the editor model behind editor views and text inputs. It edits the editor's document
// through the document edit of fleet.common.document, and it is the core's TextEditing, so typed text reaches it.
package fleet.host.editor

import andel.editor.CaretPosition
import andel.editor.EditorCommandType
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.exists
import fleet.common.document.EditorEntity
import fleet.common.document.editDocument
import fleet.common.document.setCarets
import fleet.frontend.editor.multiCaret
import fleet.host.ui.TextEditing
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import noria.model.components.editor.EditorModel
import noria.model.components.editor.EditorMutation

class EditorModelImpl(val editor: EditorEntity, val scope: CoroutineScope) : EditorModel, TextEditing {
  override val currentText: String get() = if (editor.exists()) editor.document.text.toString() else ""

  /** Replaces the selection (or inserts at the caret) with [text]; the caret goes after it. */
  override fun typeText(text: String) {
    Db.transact {
      if (!editor.exists()) return@transact
      val caret = editor.multiCaret.primaryCaret.position
      val from = minOf(caret.selectionStart, caret.selectionEnd).takeIf { caret.hasSelection } ?: caret.offset
      val to = maxOf(caret.selectionStart, caret.selectionEnd).takeIf { caret.hasSelection } ?: caret.offset
      editDocument(editor.document, from, to, text)
      setCarets(editor, listOf(CaretPosition(from + text.length)))
    }
  }

  /** Runs [f] at once, in one change, and answers a completed job. */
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
