/*
 * Supplies Idle as the notebook's starting input state.
 */
package fleet.frontend.debug

internal object DebugConsoleViewRenderProcessNotebookNoteInputStateClosure3x1x1 : () -> NoteInputState {
  override fun invoke(): NoteInputState = NoteInputState.Idle
}
