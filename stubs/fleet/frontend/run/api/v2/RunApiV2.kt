// Stand-in for the host IDE: fleet.frontend.run.api.v2, the frontend's run machinery: tasks, the task modifiers
// plug-ins declare, and the launch (modifiers adapt the params, then a modifier kind's runner or the type's launcher).
package fleet.frontend.run.api.v2

import fleet.api.FileAddress
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.run.api.v2.*
import fleet.compose.theme.ThemeKey
import fleet.frontend.icons.icon
import fleet.host.*
import fleet.kernel.plugins.ContributionScope
import fleet.protocol.run.v2.*
import fleet.util.Either
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import noria.model.*

class Task<T>(val type: TaskType<T>, val id: String, val name: String, val params: T,
              val presentation: TaskPresentation = TaskPresentation(name))

class RunContextKey<T>(val name: String)

object RunContextKeys {
  val taskRoot: RunContextKey<FileAddress> = RunContextKey("taskRoot")
  val projectRoot: RunContextKey<SharedProjectRootEntity> = RunContextKey("projectRoot")
}

class RunRequirement<out T> internal constructor(val key: RunContextKey<*>, val required: Boolean)

fun interface TaskModifierLauncherParamsFactory<T, U> {
  fun create(task: Task<T>, params: TaskLauncherParams<*>): Flow<Either<TaskLauncherParams<*>, TaskError>>
}

class TaskModifierBuilder<T, U> internal constructor(val type: TaskType<T>, val modifier: TaskModifier<U>) {
  internal val requirements = ArrayList<RunRequirement<*>>()
  internal var context: Map<RunContextKey<*>, Any?> = emptyMap()
  internal lateinit var factory: TaskModifierLauncherParamsFactory<T, U>

  fun defaultValue(value: () -> U) {}

  fun <V> required(key: RunContextKey<V>): RunRequirement<V> = RunRequirement<V>(key, true).also { requirements.add(it) }

  fun <V> optional(key: RunContextKey<V>): RunRequirement<V?> = RunRequirement<V?>(key, false).also { requirements.add(it) }

  @Suppress("UNCHECKED_CAST")
  fun <V> getValue(requirement: RunRequirement<V>): V = context[requirement.key] as V

  @Suppress("UNCHECKED_CAST")
  internal suspend fun adapt(task: Task<*>, params: TaskLauncherParams<*>, context: Map<RunContextKey<*>, Any?>): TaskLauncherParams<*> {
    val missing = requirements.filter { it.required && context[it.key] == null }
    if (missing.isNotEmpty()) throw TaskLaunchException("${task.name}: '${modifier.kind.id}' needs ${missing.joinToString { it.key.name }}")
    this.context = context
    val result = factory.create(task as Task<T>, params).first()
    return result.valueOrNull ?: throw TaskLaunchException("${task.name}: ${result.errorOrNull?.message}")
  }
}

fun <T, U> ContributionScope.taskModifier(type: TaskType<T>, modifier: TaskModifier<U>,
                                          body: TaskModifierBuilder<T, U>.() -> TaskModifierLauncherParamsFactory<T, U>) {
  TaskRuns.modifiers.add(TaskModifierBuilder(type, modifier).apply { factory = body() })
  record("taskModifier", "${type.id}:${modifier.kind.id}")
}

val launchEntityDataKey: DataKey<LaunchEntity> = UniqueDataKey("launchEntity")

fun TaskPresentation.icon(): ThemeKey<String>? = icon.icon()

class TaskRequest(val task: Task<*>, val context: Map<RunContextKey<*>, Any?>)

class TaskLaunchException(message: String) : RuntimeException(message)

class TaskRun internal constructor(val task: Task<*>, val params: TaskLauncherParams<*>,
                                   private val launcher: suspend (Task<*>, TaskLauncherParams<*>) -> LaunchStepEntity) {
  suspend fun launch(params: TaskLauncherParams<*>): LaunchStepEntity = launcher(task, params)
}

object TaskRuns {
  val modifiers: MutableList<TaskModifierBuilder<*, *>> by perHost { ArrayList() }
  val runners: MutableMap<TaskModifierKind, suspend (TaskRun) -> LaunchStepEntity> by perHost { LinkedHashMap() }
  private val launchers: MutableMap<String, suspend (Task<*>, TaskLauncherParams<*>) -> LaunchStepEntity> by perHost { HashMap() }
  private val launches: MutableMap<LaunchEntity, Pair<TaskRequest, Set<TaskModifierKind>>> by perHost { LinkedHashMap() }

  /** The task "run in context" runs. */
  var contextTask: () -> TaskRequest? by perHostVar { { null } }

  fun registerLauncher(type: TaskType<*>, launcher: suspend (Task<*>, TaskLauncherParams<*>) -> LaunchStepEntity) {
    launchers[type.id] = launcher
  }

  fun modifierKinds(type: TaskType<*>): Set<TaskModifierKind> =
    modifiers.filter { it.type.id == type.id }.mapTo(LinkedHashSet()) { it.modifier.kind }

  fun launchOf(launch: LaunchEntity): Pair<TaskRequest, Set<TaskModifierKind>>? = launches[launch]

  suspend fun launch(request: TaskRequest, kinds: Set<TaskModifierKind>): LaunchStepEntity {
    val task = request.task
    val launcher = launchers[task.type.id] ?: throw TaskLaunchException("no launcher for tasks of type ${task.type.id}")
    var params: TaskLauncherParams<*> = TaskLauncherParams(task.params)
    for (kind in kinds) {
      val matching = modifiers.filter { it.type.id == task.type.id && it.modifier.kind == kind }
      if (matching.isEmpty()) throw TaskLaunchException("${task.name}: tasks of type ${task.type.id} have no '${kind.id}' modifier")
      for (modifier in matching) params = modifier.adapt(task, params, request.context)
    }
    val runner = kinds.firstNotNullOfOrNull { runners[it] }
    val step = if (runner != null) runner(TaskRun(task, params, launcher)) else launcher(task, params)
    launches[step.launchEntity] = request to kinds
    return step
  }
}
