/*
 * Declares a tab entity type with no attributes of its own, identified only by its eid.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

internal data class BreakpointsTabEntity(override val eid: Int) : Entity {
    companion object : EntityType<BreakpointsTabEntity>(BreakpointsTabEntity::class, ::BreakpointsTabEntity)
}
