/*
 * Wraps a raw entity id in a DebugSessionLayoutEntity.
 */
package fleet.frontend.debug

internal object DebugSessionLayoutEntityCompanionClosure : (Int) -> DebugSessionLayoutEntity {
  override fun invoke(eid: Int): DebugSessionLayoutEntity = DebugSessionLayoutEntity(eid)
}
