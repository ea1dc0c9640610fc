// Stand-in for the host IDE: fleet.common.topology, the registry of the workspace's remote services.
package fleet.common.topology

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.common.fs.SharedProjectRootEntity
import fleet.kernel.rete.Query
import fleet.rpc.core.ApiDescriptor

/**
 * A service that implements the API [descriptor] with [api]; it may belong to a project root (see `projectServices`)
 * and carries free [properties] (e.g. `SUPPORTED_DEBUGGERS` of fleet.common.debug).
 */
class Service<out T>(
  val descriptor: ApiDescriptor<*>,
  val api: T,
  val projectRoot: SharedProjectRootEntity? = null,
  val properties: Map<String, Any?> = emptyMap(),
) {
  override fun toString(): String = "Service($descriptor)"

  companion object {
    /** Every registered service. */
    fun all(): List<Service<*>> = ServiceEntity.all().map { it.service }
  }
}

/** A registered service in the store: register with [registerService], unregister by deleting the entity. */
data class ServiceEntity(override val eid: EID) : Entity {
  val service: Service<*> by serviceAttr

  companion object : EntityType<ServiceEntity>(ServiceEntity::class, ::ServiceEntity) {
    val serviceAttr = requiredTransient<Service<*>>("service")
  }
}

fun ChangeScope.registerService(service: Service<*>): ServiceEntity = new(ServiceEntity) { it[ServiceEntity.serviceAttr] = service }

/** The services that implement [api]. */
@Suppress("UNCHECKED_CAST")
fun <T> all(api: ApiDescriptor<T>): List<Service<T>> = Service.all().filter { it.descriptor === api } as List<Service<T>>

/** The live set of services that implement [api]. */
fun <T> each(api: ApiDescriptor<T>): Query<Service<T>> = Query { all(api) }
