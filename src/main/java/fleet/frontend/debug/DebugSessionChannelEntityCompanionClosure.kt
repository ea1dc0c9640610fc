/*
 * Wraps a raw entity id in a DebugSessionChannelEntity.
 */
package fleet.frontend.debug

internal object DebugSessionChannelEntityCompanionClosure : (Int) -> DebugSessionChannelEntity {
  override fun invoke(eid: Int): DebugSessionChannelEntity = DebugSessionChannelEntity(eid)
}
