package fleet.frontend.debug

// Evaluation state of one console input: drives its progress indicator and its error popup
sealed class NoteInputState {
  object Idle : NoteInputState()
  object Running : NoteInputState()
  object Success : NoteInputState()
  /**
   * Carries the message that the error popup shows.
   */
  data class Failure(val error: String) : NoteInputState()
}
