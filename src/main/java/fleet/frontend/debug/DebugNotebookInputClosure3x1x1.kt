package fleet.frontend.debug

import noria.NoriaContext

// The error popup is open while the input's evaluation has failed
internal object DebugNotebookInputClosure3x1x1 : (NoriaContext, NoteInputState) -> Boolean {
  /**
   * Any Failure opens the popup. Idle, Running and Success keep it closed.
   */
  override fun invoke(context: NoriaContext, state: NoteInputState): Boolean = state is NoteInputState.Failure
}
