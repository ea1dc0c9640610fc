// Stand-in for the host IDE: fleet.common.debug.v2, what a debug session runs under.
package fleet.common.debug.v2

import com.jetbrains.rhizomedb.*
import fleet.api.codeinsight.ProtocolIcon
import fleet.common.run.api.*
import fleet.common.run.api.v2.*

sealed interface DebugSessionParentEntity {
  val status: RunStatus
  val canRerun: Boolean
}

data class AdhocDebugSessionEntity(override val eid: EID) : Entity, DebugSessionParentEntity {
  val icon: ProtocolIcon by iconAttr
  private val statusOrNull: RunStatus? by statusAttr

  override val status: RunStatus get() = if (exists()) statusOrNull ?: RunStatus.Running else RunStatus.Finished
  override val canRerun: Boolean get() = false

  companion object : EntityType<AdhocDebugSessionEntity>(AdhocDebugSessionEntity::class, ::AdhocDebugSessionEntity) {
    val iconAttr = requiredTransient<ProtocolIcon>("icon")
    val statusAttr = optionalTransient<RunStatus>("status")
  }
}

data class LaunchStepEntityWrapper(val launchStepEntity: LaunchStepEntity) : DebugSessionParentEntity {
  override val status: RunStatus get() = if (launchStepEntity.exists()) launchStepEntity.status else RunStatus.Finished
  override val canRerun: Boolean get() = true
}

data class RunNodeEntityWrapper(val runNodeEntity: RunNodeEntity) : DebugSessionParentEntity {
  override val status: RunStatus get() = if (runNodeEntity.exists()) runNodeEntity.status else RunStatus.Finished
  override val canRerun: Boolean get() = true
}

val RegularDebugTaskLauncherModifier: LauncherModifier<Unit> = LauncherModifier("debug")
