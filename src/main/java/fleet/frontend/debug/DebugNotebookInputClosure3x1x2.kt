package fleet.frontend.debug

// Closing the error popup clears the failure
internal object DebugNotebookInputClosure3x1x2 : (NoteInputState, Boolean) -> NoteInputState {
  /**
   * Only closing clears a Failure. Opening, or any other state, changes nothing.
   */
  override fun invoke(state: NoteInputState, open: Boolean): NoteInputState =
    if (!open && state is NoteInputState.Failure) NoteInputState.Idle else state
}
