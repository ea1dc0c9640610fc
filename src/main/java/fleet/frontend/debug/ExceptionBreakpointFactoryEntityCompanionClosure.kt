/*
 * Wraps a raw entity id in an ExceptionBreakpointFactoryEntity.
 */
package fleet.frontend.debug

internal object ExceptionBreakpointFactoryEntityCompanionClosure : (Int) -> ExceptionBreakpointFactoryEntity {
  override fun invoke(eid: Int): ExceptionBreakpointFactoryEntity = ExceptionBreakpointFactoryEntity(eid)
}
