/*
 * Wraps an entity id in a DebugConsoleEntity handle, checking nothing.
 */
package fleet.frontend.debug

internal object DebugConsoleEntityCompanionClosure : (Int) -> DebugConsoleEntity {
  override fun invoke(eid: Int): DebugConsoleEntity = DebugConsoleEntity(eid)
}
