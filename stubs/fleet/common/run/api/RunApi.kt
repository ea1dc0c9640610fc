// Stand-in for the host IDE: fleet.common.run.api, run nodes (runs of processes) and their status.
package fleet.common.run.api

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.RefFlags
import com.jetbrains.rhizomedb.entity
import kotlinx.serialization.builtins.serializer

enum class RunStatus { Pending, Running, Finished, Failed, Cancelled }

val RunStatus.isRunning: Boolean get() = this == RunStatus.Running

fun RunStatus.isTerminal(): Boolean = this == RunStatus.Finished || this == RunStatus.Failed || this == RunStatus.Cancelled

/** A node of the run tree: a run, or a part of a run. */
data class RunNodeEntity(override val eid: EID) : Entity {
  val title: String by titleAttr
  val status: RunStatus by statusAttr
  val parent: RunNodeEntity? by parentAttr

  companion object : EntityType<RunNodeEntity>(RunNodeEntity::class, ::RunNodeEntity) {
    val titleAttr = requiredValue("title", String.serializer())
    val statusAttr = requiredTransient<RunStatus>("status")
    val parentAttr = optionalRef<RunNodeEntity>("parent", RefFlags.CASCADE_DELETE_BY)
  }
}

/** The process a run node runs. */
data class ProcessInfoEntity(override val eid: EID) : Entity {
  val runNode: RunNodeEntity by runNodeAttr
  val workingDirectory: String by workingDirectoryAttr
  val pid: Long? by pidAttr

  override fun toString(): String = "ProcessInfoEntity($eid)"

  companion object : EntityType<ProcessInfoEntity>(ProcessInfoEntity::class, ::ProcessInfoEntity) {
    val runNodeAttr = requiredRef<RunNodeEntity>("runNode", RefFlags.UNIQUE)
    val workingDirectoryAttr = requiredValue("workingDirectory", String.serializer())
    val pidAttr = optionalValue("pid", Long.serializer())
  }
}

fun RunNodeEntity.getProcessInfoEntity(): ProcessInfoEntity? = entity(ProcessInfoEntity.runNodeAttr, this)

val RunNodeEntity.root: RunNodeEntity get() = generateSequence(this) { it.parent }.last()
