/*
 * Wraps an entity id in an AttachToProcessActionEntity handle, checking nothing.
 */
package fleet.frontend.debug

internal object AttachToProcessActionEntityCompanionClosure : (Int) -> AttachToProcessActionEntity {
  override fun invoke(eid: Int): AttachToProcessActionEntity = AttachToProcessActionEntity(eid)
}
