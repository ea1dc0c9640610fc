package fleet.frontend.debug

// Notes in the order they were written
internal class DebugConsoleViewRenderProcessNotebookInvokeInlinedSortedByClosure3x1x1 : Comparator<NoteEntity> {
  /**
   * Equal timestamps compare as 0, and a stable sort keeps such notes in list order.
   */
  override fun compare(left: NoteEntity, right: NoteEntity): Int = compareValues(left.timestamp, right.timestamp)
}
