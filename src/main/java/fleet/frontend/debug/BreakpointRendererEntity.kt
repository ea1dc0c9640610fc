/*
 * Pairs one breakpoint type with a factory for its renderer, so renderers can be found by type.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.protocol.debug.BreakpointType

// A breakpoint renderer contributed for one breakpoint type
internal data class BreakpointRendererEntity(override val eid: Int) : Entity {
  val type by typeAttr
  val renderer by rendererAttr

  companion object : EntityType<BreakpointRendererEntity>(BreakpointRendererEntity::class, ::BreakpointRendererEntity) {
    val typeAttr = requiredTransient<BreakpointType>("type")
    /**
     * Holds a function rather than a renderer, so callers must invoke it and handle a null result.
     */
    val rendererAttr = requiredTransient<() -> BreakpointRenderer?>("renderer")
  }
}
