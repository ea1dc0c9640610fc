// Stand-in for the host IDE: fleet.common.fs, the workspace's folders and their project roots.
package fleet.common.fs

import com.jetbrains.rhizomedb.*
import fleet.api.FileAddress
import fleet.common.topology.Service
import fleet.common.topology.all
import fleet.rpc.core.ApiDescriptor

data class SharedWorkspaceRootEntity(override val eid: EID) : Entity {
  val address: FileAddress by addressAttr

  companion object : EntityType<SharedWorkspaceRootEntity>(SharedWorkspaceRootEntity::class, ::SharedWorkspaceRootEntity) {
    val addressAttr = requiredTransient<FileAddress>("address")
  }
}

data class SharedProjectRootEntity(override val eid: EID) : Entity {
  val address: FileAddress by addressAttr

  companion object : EntityType<SharedProjectRootEntity>(SharedProjectRootEntity::class, ::SharedProjectRootEntity) {
    val addressAttr = requiredTransient<FileAddress>("address")
  }
}

private fun FileAddress.isUnder(root: FileAddress): Boolean {
  val r = root.path.trimEnd('/')
  return path == r || path.startsWith("$r/")
}

fun findProjectRoots(taskRoot: FileAddress): List<SharedProjectRootEntity> =
  SharedProjectRootEntity.all().filter { it.address.isUnder(taskRoot) || taskRoot.isUnder(it.address) }

/** Services registered without a root serve every root. */
fun <T> projectServices(api: ApiDescriptor<T>, root: SharedProjectRootEntity): List<Service<T>> =
  all(api).filter { it.projectRoot == null || it.projectRoot == root }

/** The path segments under its workspace folder (with the folder's name first if [includeRoot]). */
fun FileAddress.relativePath(includeRoot: Boolean): List<String>? {
  val root = SharedWorkspaceRootEntity.all().map { it.address }.filter { isUnder(it) }.maxByOrNull { it.path.length } ?: return null
  val rest = path.removePrefix(root.path.trimEnd('/')).trim('/').split('/').filter { it.isNotEmpty() }
  return if (includeRoot) listOf(root.path.trimEnd('/').substringAfterLast('/')) + rest else rest
}
