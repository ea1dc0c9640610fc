/*
 * Replaces whatever input state a note has with a Failure reporting no suspension.
 */
package fleet.frontend.debug

internal object DebugConsoleViewOnNoteInputClosure4 : (NoteInputState) -> NoteInputState {
  override fun invoke(state: NoteInputState): NoteInputState = NoteInputState.Failure("Can not evaluate expression: no suspension.")
}
