/*
 * Replaces whatever input state a note has with a Failure reporting the rpc service is not ready.
 */
package fleet.frontend.debug

internal object DebugConsoleViewOnNoteInputClosure5x2 : (NoteInputState) -> NoteInputState {
  override fun invoke(state: NoteInputState): NoteInputState = NoteInputState.Failure("Can not evaluate text: rpc service is not ready.")
}
