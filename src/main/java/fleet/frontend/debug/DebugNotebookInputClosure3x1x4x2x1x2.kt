/*
 * Draws the input's text editor with focus tracking and a confirm handler. Focus changes feed the
 * shared focusedDelegate state. The focus data exposes the input's editor as the last editor
 * entity. Confirming text updates the result state, performs Cancel, then passes the text to
 * onConfirm.
 */
package fleet.frontend.debug

import androidx.compose.foundation.focusGroup
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import fleet.frontend.actions.FleetDataKeys
import noria.NoriaContext
import noria.model.CommonTrigger
import noria.model.components.editor.EditorModel
import noria.model.performAction
import noria.ui.components.TextInput
import noria.ui.components.TextInputStyle
import noria.ui.components.editor.EditorData
import noria.ui.core.focusData
import noria.ui.events.HandlerScope

internal class DebugNotebookInputClosure3x1x4x2x1x2(
  private val input: NoteInputModel,
  private val editorModel: EditorModel,
  private val textInputStyle: TextInputStyle,
  private val onConfirm: (HandlerScope, String) -> Unit,
  private val focusedDelegate: MutableState<Boolean?>,
) : (NoriaContext, State<EditorData>) -> Unit {
  override fun invoke(context: NoriaContext, editorDataState: State<EditorData>) {
    val editorData = editorDataState.value
    // A maxLines of Int.MAX_VALUE puts no cap on how many lines the input can grow to.
    TextInput(context, editorModel, editorData, true, modifier = Modifier
      .onFocusChanged(DebugNotebookInputClosure3x1x4x2x1x2x1(focusedDelegate))
      .focusGroup()
      .focusData { put(FleetDataKeys.lastEditorEntity, input.editor) }, maxLines = Int.MAX_VALUE, style = textInputStyle) { text: String ->
      input.resultStateCell.update(DebugNotebookInputClosure3x1x4x2x1x2x3x1)
      // The result state is updated and Cancel performed before onConfirm receives the text, all
      // within this handler scope.
      performAction(actionContext, CommonTrigger.Cancel)
      onConfirm(this, text)
    }
  }
}
