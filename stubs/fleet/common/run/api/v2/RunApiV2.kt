// Stand-in for the host IDE: fleet.common.run.api.v2, launches of tasks, their steps and launcher parameters.
package fleet.common.run.api.v2

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.api.codeinsight.ProtocolIcon
import fleet.common.run.api.RunStatus
import fleet.util.Either
import kotlinx.serialization.builtins.serializer

/** Why a task cannot be launched. */
data class TaskError(val message: String)

/** Something that changes how a task is launched (e.g. under the debugger), with a value [V]. */
data class LauncherModifier<V>(val id: String)

/** The parameters a task is launched with, and the launcher modifiers applied to them. */
data class TaskLauncherParams<T>(val params: T, val modifiers: Map<LauncherModifier<*>, Any?> = emptyMap()) {
  fun <V> withLauncherModifier(modifier: LauncherModifier<V>, value: V): TaskLauncherParams<T> =
    copy(modifiers = modifiers + (modifier to value))

  fun hasLauncherModifier(modifier: LauncherModifier<*>): Boolean = modifier in modifiers
}

fun Either.Companion.smartModeRequired(): Either<Nothing, TaskError> = error(TaskError("Smart mode is required"))

/** How a task shows in the UI. */
data class TaskPresentation(val name: String, val icon: ProtocolIcon? = null)

/** A launch of tasks. */
data class LaunchEntity(override val eid: EID) : Entity {
  val title: String by titleAttr

  companion object : EntityType<LaunchEntity>(LaunchEntity::class, ::LaunchEntity) {
    val titleAttr = requiredValue("title", String.serializer())
  }
}

/** One task run by a launch. */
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
