/*
 * Wraps an entity id in a DebugConsoleNotebookEntity handle, checking nothing.
 */
package fleet.frontend.debug

internal object DebugConsoleNotebookEntityCompanionClosure : (Int) -> DebugConsoleNotebookEntity {
  override fun invoke(eid: Int): DebugConsoleNotebookEntity = DebugConsoleNotebookEntity(eid)
}
