// Stand-in for the host IDE: fleet.common.run.api, run nodes (runs of processes) and their status.
package fleet.common.run.api

import com.jetbrains.rhizomedb.*
import kotlinx.serialization.builtins.serializer

enum class RunStatus { Running, Finished, Cancelled }

val RunStatus.isRunning: Boolean get() = this == RunStatus.Running

fun RunStatus.isTerminal(): Boolean = this == RunStatus.Finished || this == RunStatus.Cancelled

data class RunNodeEntity(override val eid: EID) : Entity {
  val status: RunStatus by statusAttr
  val parent: RunNodeEntity? by parentAttr

  companion object : EntityType<RunNodeEntity>(RunNodeEntity::class, ::RunNodeEntity) {
    val statusAttr = requiredTransient<RunStatus>("status")
    val parentAttr = optionalRef<RunNodeEntity>("parent", RefFlags.CASCADE_DELETE_BY)
  }
}

data class ProcessInfoEntity(override val eid: EID) : Entity {
  val workingDirectory: String by workingDirectoryAttr

  companion object : EntityType<ProcessInfoEntity>(ProcessInfoEntity::class, ::ProcessInfoEntity) {
    val runNodeAttr = requiredRef<RunNodeEntity>("runNode", RefFlags.UNIQUE)
    val workingDirectoryAttr = requiredValue("workingDirectory", String.serializer())
  }
}

fun RunNodeEntity.getProcessInfoEntity(): ProcessInfoEntity? = entity(ProcessInfoEntity.runNodeAttr, this)

val RunNodeEntity.root: RunNodeEntity get() = generateSequence(this) { it.parent }.last()
