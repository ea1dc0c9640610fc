/*
 * Replaces the prompt editor's whole content with a captured Text, which is turned into a String
 * first.
 */
package fleet.frontend.debug

import andel.text.Text
import andel.text.charSequence
import fleet.frontend.editor.MutableEditor

// The prompt takes back its saved text
internal class DebugNotebookUpdatePromptFromTextClosure1x1(private val text: Text) : (MutableEditor) -> Unit {
  override fun invoke(editor: MutableEditor) {
    editor.setText(text.view().charSequence().toString())
  }
}
