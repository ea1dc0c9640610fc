/*
 * Supplies Idle as the starting input state of each note.
 */
package fleet.frontend.debug

internal object DebugConsoleViewRenderProcessNotebookNotesNoteInputStateClosure3x1x1x1 : () -> NoteInputState {
  override fun invoke(): NoteInputState = NoteInputState.Idle
}
