package fleet.frontend.debug

// Confirming an input starts its evaluation
internal object DebugNotebookInputClosure3x1x4x2x1x2x3x1 : (NoteInputState) -> NoteInputState {
  /**
   * Any earlier state, Failure included, gives way to Running.
   */
  override fun invoke(state: NoteInputState): NoteInputState = NoteInputState.Running
}
