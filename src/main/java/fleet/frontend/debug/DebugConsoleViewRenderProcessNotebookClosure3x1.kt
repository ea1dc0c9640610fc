/*
 * Builds a debug notebook view from the notes attached to a notebook entity, together with a
 * prompt input. Notes are sorted first. Each note that has a document gets its own input model and
 * an output renderer. Notes without a document, or whose input model is null, are dropped. Text
 * submitted from a note or from the prompt goes through onNoteInput together with the shared
 * scroll state.
 */
package fleet.frontend.debug

import andel.text.charSequence
import androidx.compose.foundation.layout.BoxScope
import com.jetbrains.rhizomedb.entities
import fleet.common.debug.DebugSessionEntity
import fleet.frontend.localPluginScope
import fleet.frontend.ui.db.durableMutableState
import noria.scope
import noria.state

internal class DebugConsoleViewRenderProcessNotebookClosure3x1(
  val notebookEntity: NotebookEntity,
  val sessionEntity: DebugSessionEntity?,
) : (BoxScope) -> Unit {
  override fun invoke(box: BoxScope) {
    val notesEntities = entities(NoteEntity.parentAttr, notebookEntity).sortedWith(DebugConsoleViewRenderProcessNotebookInvokeInlinedSortedByClosure3x1x1())
    // Scroll position is stored durably for each notebook under a fixed key. The same state is
    // passed to every input handler and to the notebook view.
    val scrollState = box.durableMutableState(notebookEntity, "debugConsoleScrollState", DebugConsoleViewRenderProcessNotebookScrollStateClosure3x1x1)

    val pluginScope = box.getCurrent(localPluginScope)

    val notes = notesEntities.mapNotNull { noteEntity ->
      val inputState = box.state(DebugConsoleViewRenderProcessNotebookNotesNoteInputStateClosure3x1x1x1)
      // Each note's input model lives in a scope keyed by its document id
      noteEntity.document?.let { doc ->
        box.scope(doc.eid) {
          box.documentNoteInputModel(doc, inputState, noteEntity.isInputHidden, DebugConsoleViewRenderProcessNotebookNotesClosure3x1x1x1x1x1(pluginScope, notebookEntity, noteEntity, inputState))
        }?.let { noteModel ->
          NotebookStepModel(noteModel) {
            renderEvaluationOutputFn(noteEntity) {
              inputState.update(DebugConsoleViewRenderProcessNotebookNotesClosure3x1x1x2x1x1x1)
              // A rerun reads the note's current document text. If the document, its text or its
              // character view is null, nothing is submitted.
              noteEntity.document?.text?.let { it.view().charSequence()?.toString() }?.let {
                this.onNoteInput(pluginScope, notebookEntity, noteEntity, inputState, scrollState, it)
              }
            }
          }
        }
      }
    }

    val promptInputState = box.state(DebugConsoleViewRenderProcessNotebookNoteInputStateClosure3x1x1)
    val inputModel = box.documentNoteInputModel(notebookEntity.getPromptDocument(), promptInputState) { text: String ->
      onNoteInput(pluginScope, notebookEntity, noteInputState = promptInputState, scrollState = scrollState, expression = text)
    }
    // When the prompt has no input model, nothing is rendered, not even existing notes.
    if (inputModel != null) {
      box.debugNotebook(NotebookModel(notes, inputModel), sessionEntity, scrollState)
    }
  }
}
