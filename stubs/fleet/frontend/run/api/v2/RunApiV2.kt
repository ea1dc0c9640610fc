// Stand-in for the host IDE: fleet.frontend.run.api.v2, the frontend's run machinery. Tasks of task types, the task
// modifiers plug-ins declare for a task type (e.g. "debug": a factory that adapts the launcher parameters), the
// runners of modifier kinds, and the launch: apply the modifiers' factories, then hand the launch to the runner of the
// requested kind, or launch the task directly with the launcher registered for its type.
package fleet.frontend.run.api.v2

import fleet.api.FileAddress
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.run.api.v2.*
import fleet.compose.theme.ThemeKey
import fleet.frontend.icons.icon
import fleet.host.perHost
import fleet.kernel.plugins.ContributionScope
import fleet.protocol.run.v2.TaskModifier
import fleet.protocol.run.v2.TaskModifierKind
import fleet.protocol.run.v2.TaskType
import fleet.util.Either
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import noria.model.DataKey
import noria.model.UniqueDataKey

/** A task to run: its [type], an identifier, a name and the parameters of its type. */
class Task<T>(val type: TaskType<T>, val id: String, val name: String, val params: T,
              val presentation: TaskPresentation = TaskPresentation(name))

/** A value of the context a task is launched in. */
class RunContextKey<T>(val name: String)

object RunContextKeys {
  val taskRoot: RunContextKey<FileAddress> = RunContextKey("taskRoot")
  val projectRoot: RunContextKey<SharedProjectRootEntity> = RunContextKey("projectRoot")
}

/** A value a task modifier needs from the run context; a missing required one makes the launch fail. */
class RunRequirement<out T> internal constructor(val key: RunContextKey<*>, val required: Boolean)

/** Adapts the launcher parameters of a task for a modifier (live: a new value when the store changes). */
fun interface TaskModifierLauncherParamsFactory<T, U> {
  fun create(task: Task<T>, params: TaskLauncherParams<*>): Flow<Either<TaskLauncherParams<*>, TaskError>>
}

/** The receiver of `taskModifier {}` and the registration it makes; [getValue] reads the context of the launch. */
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

/** Declares [modifier] for tasks of [type]; [body] states its requirements and returns its params factory. */
fun <T, U> ContributionScope.taskModifier(type: TaskType<T>, modifier: TaskModifier<U>,
                                          body: TaskModifierBuilder<T, U>.() -> TaskModifierLauncherParamsFactory<T, U>) {
  TaskRuns.modifiers.add(TaskModifierBuilder(type, modifier).apply { factory = body() })
  record("taskModifier", "${type.id}:${modifier.kind.id}")
}

/** The launch an action is performed on (e.g. Rerun). */
val launchEntityDataKey: DataKey<LaunchEntity> = UniqueDataKey("launchEntity")

fun TaskPresentation.icon(): ThemeKey<String>? = icon.icon()

/** A task and the context it is launched in. */
class TaskRequest(val task: Task<*>, val context: Map<RunContextKey<*>, Any?>)

class TaskLaunchException(message: String) : RuntimeException(message)

/** A launch handed to the runner of a modifier kind; the runner starts the task with [launch]. */
class TaskRun internal constructor(val task: Task<*>, val params: TaskLauncherParams<*>, val kinds: Set<TaskModifierKind>,
                                   private val launcher: suspend (Task<*>, TaskLauncherParams<*>) -> LaunchStepEntity) {
  suspend fun launch(params: TaskLauncherParams<*> = this.params): LaunchStepEntity = launcher(task, params)
}

/** The host's run machinery: what plug-ins registered (modifiers, runners), the launchers, the launches made. */
object TaskRuns {
  private class State {
    val modifiers = ArrayList<TaskModifierBuilder<*, *>>()
    val runners = LinkedHashMap<TaskModifierKind, suspend (TaskRun) -> LaunchStepEntity>()
    val launchers = HashMap<String, suspend (Task<*>, TaskLauncherParams<*>) -> LaunchStepEntity>()
    val launches = LinkedHashMap<LaunchEntity, Pair<TaskRequest, Set<TaskModifierKind>>>()
    var contextTask: () -> TaskRequest? = { null }
  }

  private val state by perHost { State() }

  val modifiers: MutableList<TaskModifierBuilder<*, *>> get() = state.modifiers

  val runners: MutableMap<TaskModifierKind, suspend (TaskRun) -> LaunchStepEntity> get() = state.runners

  /** The task "run in context" runs (set by the host part that knows the tasks). */
  var contextTask: () -> TaskRequest?
    get() = state.contextTask
    set(value) {
      state.contextTask = value
    }

  /** How tasks of [type] start: the host's launcher creates the launch step and runs the task. */
  fun registerLauncher(type: TaskType<*>, launcher: suspend (Task<*>, TaskLauncherParams<*>) -> LaunchStepEntity) {
    state.launchers[type.id] = launcher
  }

  fun modifierKinds(type: TaskType<*>): Set<TaskModifierKind> =
    state.modifiers.filter { it.type.id == type.id }.mapTo(LinkedHashSet()) { it.modifier.kind }

  /** The request and modifier kinds of [launch], to launch it again. */
  fun launchOf(launch: LaunchEntity): Pair<TaskRequest, Set<TaskModifierKind>>? = state.launches[launch]

  /**
   * Launches [request]'s task with the modifiers of [kinds]: their factories adapt the launcher parameters; then
   * the runner of the first kind that has one runs the launch, or the task is launched directly.
   */
  suspend fun launch(request: TaskRequest, kinds: Set<TaskModifierKind>): LaunchStepEntity {
    val task = request.task
    val launcher = state.launchers[task.type.id] ?: throw TaskLaunchException("no launcher for tasks of type ${task.type.id}")
    var params: TaskLauncherParams<*> = TaskLauncherParams(task.params)
    for (kind in kinds) {
      val modifiers = state.modifiers.filter { it.type.id == task.type.id && it.modifier.kind == kind }
      if (modifiers.isEmpty()) throw TaskLaunchException("${task.name}: tasks of type ${task.type.id} have no '${kind.id}' modifier")
      for (modifier in modifiers) params = modifier.adapt(task, params, request.context)
    }
    val runner = kinds.firstNotNullOfOrNull { state.runners[it] }
    val step = if (runner != null) runner(TaskRun(task, params, kinds, launcher)) else launcher(task, params)
    state.launches[step.launchEntity] = request to kinds
    return step
  }
}
