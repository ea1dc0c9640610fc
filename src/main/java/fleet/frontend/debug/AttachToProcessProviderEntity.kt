/*
 * Keeps each contributed attach provider as a database entity, and the provider property reads
 * providerAttr, which attachToProcessProvider sets when it creates the entity.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

data class AttachToProcessProviderEntity(override val eid: Int) : Entity {
  val provider by providerAttr

  companion object : EntityType<AttachToProcessProviderEntity>(AttachToProcessProviderEntity::class, ::AttachToProcessProviderEntity) {
    /**
     * Required, so every entity of this type carries a provider.
     */
    val providerAttr = requiredTransient<AttachToProcessGotoProvider>("provider")
  }
}
