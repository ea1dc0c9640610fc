package fleet.frontend.debug

// The result (or its error) is shown as a variable under the note, so the input itself succeeded
internal object DebugConsoleViewOnNoteInputClosure5x4 : (NoteInputState) -> NoteInputState {
  /**
   * Replaces any state, Running included, so the input stops waiting.
   */
  override fun invoke(state: NoteInputState): NoteInputState = NoteInputState.Success
}
