/*
 * Database entity for an attach-to-process action, holding a required transient function that
 * builds an AttachToProcessGotoItem.Action.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

data class AttachToProcessActionEntity(override val eid: Int) : Entity {
  val factory by FactoryAttr

  companion object : EntityType<AttachToProcessActionEntity>(AttachToProcessActionEntity::class, AttachToProcessActionEntityCompanionClosure) {
    val FactoryAttr = requiredTransient<() -> AttachToProcessGotoItem.Action>("factory")
  }
}
