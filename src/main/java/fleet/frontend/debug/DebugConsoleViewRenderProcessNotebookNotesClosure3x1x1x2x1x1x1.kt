package fleet.frontend.debug

// "rerun" under a note's output: the note evaluates again
internal object DebugConsoleViewRenderProcessNotebookNotesClosure3x1x1x2x1x1x1 : (NoteInputState) -> NoteInputState {
  /**
   * Any state, Failure included, becomes Running on rerun.
   */
  override fun invoke(state: NoteInputState): NoteInputState = NoteInputState.Running
}
