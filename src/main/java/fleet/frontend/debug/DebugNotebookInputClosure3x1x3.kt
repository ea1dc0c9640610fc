/*
 * Reads the input's result state cell and shows its error as hint popup text.
 */
package fleet.frontend.debug

import fleet.compose.theme.getTheme
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import noria.NoriaContext
import noria.StateCell

internal class DebugNotebookInputClosure3x1x3(private val resultStateCell: StateCell<NoteInputState>) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    val inputResult = resultStateCell.read()
    // Any state other than Failure draws nothing, so the hint goes away once the state leaves
    // Failure.
    if (inputResult is NoteInputState.Failure) UiText(context, inputResult.error, getTheme(context)[ThemeKeys.textPrimary], modifier = context.noteHintPopupModifier())
  }
}
