/*
 * Clears brace highlighter intervals for the input's editor within a change, skipping an editor
 * that no longer exists.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists

internal class DebugNotebookInputClosure3x1x4x2x1x1x1(
  private val input: NoteInputModel,
) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    if (input.editor.exists()) changeScope.removeBraceHighlighterIntervals(input.editor)
  }
}
