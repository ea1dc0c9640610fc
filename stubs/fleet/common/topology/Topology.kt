// Stand-in for the host IDE: fleet.common.topology, the registry of the workspace's remote services.
package fleet.common.topology

import com.jetbrains.rhizomedb.*
import fleet.common.fs.SharedProjectRootEntity
import fleet.kernel.rete.Query
import fleet.rpc.core.ApiDescriptor

/** Implements the API [descriptor] with [api]; [properties]: e.g. `SUPPORTED_DEBUGGERS`. */
class Service<out T>(
  val descriptor: ApiDescriptor<*>,
  val api: T,
  val projectRoot: SharedProjectRootEntity? = null,
  val properties: Map<String, Any?> = emptyMap(),
) {
  override fun toString(): String = "Service($descriptor)"

  companion object {
    fun all(): List<Service<*>> = ServiceEntity.all().map { it.service }
  }
}

data class ServiceEntity(override val eid: EID) : Entity {
  val service: Service<*> by serviceAttr

  companion object : EntityType<ServiceEntity>(ServiceEntity::class, ::ServiceEntity) {
    val serviceAttr = requiredTransient<Service<*>>("service")
  }
}

fun ChangeScope.registerService(service: Service<*>): ServiceEntity = new(ServiceEntity) { it[ServiceEntity.serviceAttr] = service }

@Suppress("UNCHECKED_CAST")
fun <T> all(api: ApiDescriptor<T>): List<Service<T>> = Service.all().filter { it.descriptor === api } as List<Service<T>>

fun <T> each(api: ApiDescriptor<T>): Query<Service<T>> = Query { all(api) }
