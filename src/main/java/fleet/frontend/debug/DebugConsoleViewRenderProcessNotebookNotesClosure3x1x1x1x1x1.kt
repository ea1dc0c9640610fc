/*
 * Confirming passes the edited text as the expression to onNoteInput, together with the plug-in
 * scope, notebook, note and input state captured at construction. The handler scope is the
 * receiver of that call.
 */
package fleet.frontend.debug

import fleet.kernel.plugins.PluginScope
import noria.StateCell
import noria.ui.events.HandlerScope

// Confirming an edited note evaluates it again in place
internal class DebugConsoleViewRenderProcessNotebookNotesClosure3x1x1x1x1x1(
  private val pluginScope: PluginScope,
  private val notebookEntity: NotebookEntity,
  private val noteEntity: NoteEntity,
  private val inputState: StateCell<NoteInputState>,
) : (HandlerScope, String) -> Unit {
  override fun invoke(scope: HandlerScope, text: String) {
    scope.onNoteInput(pluginScope, notebookEntity, noteEntity, inputState, expression = text)
  }
}
