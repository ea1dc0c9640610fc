/*
 * Wraps a raw entity id in a DebugViewEntity.
 */
package fleet.frontend.debug

internal object DebugViewEntityCompanionClosure : (Int) -> DebugViewEntity {
  override fun invoke(eid: Int): DebugViewEntity = DebugViewEntity(eid)
}
