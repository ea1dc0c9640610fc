package fleet.frontend.debug

import andel.text.charSequence
import fleet.frontend.editor.MutableEditor

// The prompt takes the text of a history step
internal class DebugNotebookUpdatePromptFromStepClosure1x1(private val step: NotebookStepModel) : (MutableEditor) -> Unit {
  override fun invoke(editor: MutableEditor) {
    // The text goes over as a String snapshot of the step's document.
    editor.setText(step.inputModel.editor.document.text.view().charSequence().toString())
  }
}
