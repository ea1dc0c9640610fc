package fleet.frontend.debug

// Notes in the order they were written
internal class DebugConsoleViewRenderProcessNotebookInvokeInlinedSortedByClosure3x1x1 : Comparator<NoteEntity> {
  override fun compare(a: NoteEntity, b: NoteEntity): Int = compareValues(a.timestamp, b.timestamp)
}
