// Stand-in for the host IDE: fleet.common.run.api.v2, launches of tasks, their steps and launcher parameters.
package fleet.common.run.api.v2

import com.jetbrains.rhizomedb.*
import fleet.api.codeinsight.ProtocolIcon
import fleet.common.run.api.RunStatus
import fleet.util.Either
import kotlinx.serialization.builtins.serializer

data class TaskError(val message: String)

data class LauncherModifier<V>(val id: String)

data class TaskLauncherParams<T>(val params: T, val modifiers: Map<LauncherModifier<*>, Any?> = emptyMap()) {
  fun <V> withLauncherModifier(modifier: LauncherModifier<V>, value: V): TaskLauncherParams<T> =
    copy(modifiers = modifiers + (modifier to value))

  fun hasLauncherModifier(modifier: LauncherModifier<*>): Boolean = modifier in modifiers
}

fun Either.Companion.smartModeRequired(): Either<Nothing, TaskError> = error(TaskError("Smart mode is required"))

data class TaskPresentation(val name: String, val icon: ProtocolIcon? = null)

data class LaunchEntity(override val eid: EID) : Entity {
  companion object : EntityType<LaunchEntity>(LaunchEntity::class, ::LaunchEntity) {
    val titleAttr = requiredValue("title", String.serializer())
  }
}

data class LaunchStepEntity(override val eid: EID) : Entity {
  val launchEntity: LaunchEntity by launchEntityAttr
  val taskIdentifier: String by taskIdentifierAttr
  val status: RunStatus by statusAttr
  val taskPresentation: TaskPresentation by taskPresentationAttr

  companion object : EntityType<LaunchStepEntity>(LaunchStepEntity::class, ::LaunchStepEntity) {
    val launchEntityAttr = requiredRef<LaunchEntity>("launchEntity")
    val taskIdentifierAttr = requiredValue("taskIdentifier", String.serializer())
    val statusAttr = requiredTransient<RunStatus>("status")
    val taskPresentationAttr = requiredTransient<TaskPresentation>("taskPresentation")
  }
}
