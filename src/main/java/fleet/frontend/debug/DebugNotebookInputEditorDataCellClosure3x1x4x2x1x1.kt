/*
 * Builds editor data for the input's editor using the given theme and the default simple view
 * settings. The data is returned as built only when focusedDelegate holds true. A false or null
 * value takes the copied path, so a focus state not yet reported is treated as unfocused.
 */
package fleet.frontend.debug

import andel.editor.SimpleMultiCaretState
import androidx.compose.runtime.MutableState
import fleet.common.document.getMultiCaretEntity
import fleet.compose.theme.Theme
import fleet.frontend.ui.editor.defaultSimpleEditorViewSettings
import fleet.frontend.ui.editor.editorData
import fleet.util.openmap.MutableBoundedOpenMap
import noria.NoriaContext
import noria.model.components.editor.ClosedSyntaxHighlighter
import noria.ui.components.editor.EditorData

internal class DebugNotebookInputEditorDataCellClosure3x1x4x2x1x1(private val input: NoteInputModel, private val editorTheme: Theme, private val focusedDelegate: MutableState<Boolean?>) : (NoriaContext) -> EditorData {
  override fun invoke(context: NoriaContext): EditorData {
    val editorData = editorData(
      context,
      input.editor,
      editorTheme,
      defaultSimpleEditorViewSettings()
    )
    // While unfocused, the editor gets a patched highlighter and its own caret state
    return if (focusedDelegate.value == true) editorData else run {
      // The existing highlighter is cast to ClosedSyntaxHighlighter<Any?> so that
      // PatchedSyntaxHighlighter can wrap it.
      editorData.copy(closedSyntaxHighlighter = PatchedSyntaxHighlighter(editorData.closedSyntaxHighlighter as ClosedSyntaxHighlighter<Any?>),
                      multicaret = run {
                        val multiCaret = getMultiCaretEntity(input.editor)

                        // The caret state copies the entity's caret data and primary caret id and
                        // starts with an empty open map.
                        SimpleMultiCaretState(multiCaret.multiCaretData, multiCaret.primaryCaretId, MutableBoundedOpenMap.empty())
                        }
                        )
    }
  }
}
