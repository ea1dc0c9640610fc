// Stand-in for the host IDE: the debugger backend — its services (DebugWorkspaceApi, DebugBackendApi), the launcher of
// the debuggee's task, attach to the listed processes, its answers to what the frontend asks for in the store
// (children, watches, variable actions, breakpoint registration), and the facade the start and the tests use.
package fleet.host.backend

import andel.text.TextRange
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Db
import fleet.api.FileAddress
import fleet.api.RpcResult
import fleet.api.SourcePosition
import fleet.api.codeinsight.DebugProtocolIcons
import fleet.common.debug.*
import fleet.common.debug.v2.*
import fleet.common.document.documentByUid
import fleet.common.document.documentFiles
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.common.run.api.*
import fleet.common.run.api.v2.*
import fleet.common.topology.Service
import fleet.common.topology.registerService
import fleet.frontend.run.api.v2.*
import fleet.frontend.run.api.v2.internal.registerRerunAction
import fleet.host.HostRuntime
import fleet.host.logged
import fleet.host.perHost
import fleet.kernel.change
import fleet.protocol.debug.*
import fleet.protocol.debug.BreakpointId
import fleet.protocol.debug.DebugSessionId
import fleet.protocol.debug.DebugStackFrameId
import fleet.protocol.debug.SuspensionId
import fleet.protocol.run.v2.TaskModifierKind
import fleet.protocol.run.v2.TaskType
import fleet.util.UID
import java.nio.file.Path
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.yield

/** The task type of debuggees; its parameters are the debuggee. */
object DebuggeeTaskType : TaskType<Debuggee> {
  override val id: String = "debuggee"
}

/** A process offered for attach. */
data class AttachableProcess(val debuggerId: DebuggerId, val title: String, val pid: Long) {
  val info: ProcessAttachInfo get() = ProcessAttachInfo(title, pid)
}

/** A launch of the debuggee's task: under the debugger, or a plain run (whose [output] is kept here). */
class LaunchRecord(val step: LaunchStepEntity, val debug: Boolean) {
  val output = ArrayList<String>()
}

/** The facade of the debugger backend: one per host (see HostRuntime.reset). */
object DebugBackend {
  class Instance internal constructor() {
    internal val debuggees = LinkedHashMap<Path, Debuggee>()
    internal val sessions = LinkedHashMap<DebugSessionId, Session>()
    internal var main: Debuggee? = null
    internal lateinit var backendService: Service<DebugBackendApi>
    val commands = ArrayList<String>()
    val events = ArrayList<String>()
    val launches = ArrayList<LaunchRecord>()
    private val texts = HashMap<Path, String?>()

    internal fun event(text: String) {
      events.add(text)
    }

    internal fun position(place: SourcePlace): SourcePosition =
      positionOf(place, texts.getOrPut(place.file) { documentFiles.read(fileAddress(place.file)) })
  }

  private val instance by perHost { Instance() }

  val taskType: TaskType<Debuggee> get() = DebuggeeTaskType

  /** The debuggee the backend was started with. */
  val debuggee: Debuggee get() = instance.main ?: error("the debugger backend is not started")

  val debuggerId: DebuggerId get() = DebuggerId(debuggee.debuggerId)

  /** Every command the sessions received, as "<session title>: <Command>". */
  val commands: List<String> get() = instance.commands

  /** What the backend did: sessions started, suspended (where, why), terminated. */
  val events: List<String> get() = instance.events

  val launches: List<LaunchRecord> get() = instance.launches

  /** The file address the backend uses for [path] (absolute, normalized): open files with the same. */
  fun fileAddress(path: Path): FileAddress = FileAddress(path.toAbsolutePath().normalize().toString())

  /** Reads the debuggee file at [path] (once per host). */
  fun load(path: Path): Debuggee = instance.debuggees.getOrPut(path.toAbsolutePath().normalize()) { Debuggee.load(path) }

  /**
   * Starts the backend for the debuggee file at [path]: the project root (and a workspace folder if none holds it),
   * the services, the launcher of [taskType] and the task of "run in context", the Rerun action, and the worker
   * that answers the frontend's requests in the store.
   */
  fun start(path: Path): Debuggee {
    val backend = instance
    check(backend.main == null) { "the debugger backend is already started" }
    val debuggee = load(path)
    backend.main = debuggee
    val dir = fileAddress(debuggee.path.parent)
    Db.transact {
      if (SharedWorkspaceRootEntity.all().none { pathOf(dir).startsWith(pathOf(it.address)) }) {
        new(SharedWorkspaceRootEntity) { it[SharedWorkspaceRootEntity.addressAttr] = dir }
      }
      val root = new(SharedProjectRootEntity) { it[SharedProjectRootEntity.addressAttr] = dir }
      registerService(Service(DebugWorkspaceApi, WorkspaceApi(backend)))
      backend.backendService = Service(DebugBackendApi, BackendApi(backend), root,
                                       mapOf(SUPPORTED_DEBUGGERS to listOf(DebuggerId(debuggee.debuggerId))))
      registerService(backend.backendService)
    }
    TaskRuns.registerLauncher(DebuggeeTaskType) { task, params -> backend.launchTask(task, params) }
    TaskRuns.contextTask = { backend.main?.let(::request) }
    registerRerunAction()
    HostRuntime.scope.launch { Db.version.collect { logged { backend.sync() } } }
    return debuggee
  }

  private fun request(debuggee: Debuggee): TaskRequest =
    TaskRequest(Task(DebuggeeTaskType, debuggee.path.toString(), debuggee.task, debuggee, TaskPresentation(debuggee.task)),
                mapOf(RunContextKeys.taskRoot to fileAddress(debuggee.path.parent)))

  /** Launches the debuggee's task with the task modifiers of [modifiers] (e.g. "debug"; none = a plain run). */
  fun runTask(modifiers: Set<String>): Job = HostRuntime.scope.launch {
    logged { TaskRuns.launch(request(debuggee), modifiers.mapTo(LinkedHashSet(), ::TaskModifierKind)) }
  }

  /** The processes of the debuggee file offered for attach. */
  fun processes(): List<AttachableProcess> =
    debuggee.processes.map { AttachableProcess(DebuggerId(load(it.debuggee).debuggerId), it.title, it.pid.toLong()) }

  /** Attaches to process [pid]: a debug session (under an ad hoc parent) running that process's debuggee. */
  fun attach(pid: Long): Job = HostRuntime.scope.launch {
    logged {
      val process = debuggee.processes.firstOrNull { it.pid.toLong() == pid } ?: error("no process $pid to attach to")
      val parent = change {
        new(AdhocDebugSessionEntity) {
          it[AdhocDebugSessionEntity.iconAttr] = DebugProtocolIcons.process
          it[AdhocDebugSessionEntity.statusAttr] = RunStatus.Running
        }
      }
      instance.startSession(load(process.debuggee), parent, process.title)
    }
  }

  /** The lines [session] printed so far. */
  fun console(session: DebugSessionEntity): List<String> =
    instance.sessions[session.debugSessionId]?.console?.value?.lines?.map { it.line.text() }.orEmpty()

  // ---- launching

  private suspend fun Instance.launchTask(task: Task<*>, params: TaskLauncherParams<*>): LaunchStepEntity {
    val debuggee = task.params as? Debuggee ?: throw TaskLaunchException("${task.name}: not a debuggee task")
    val step = change {
      val launch = new(LaunchEntity) { it[LaunchEntity.titleAttr] = task.name }
      new(LaunchStepEntity) {
        it[LaunchStepEntity.launchEntityAttr] = launch
        it[LaunchStepEntity.taskIdentifierAttr] = task.id
        it[LaunchStepEntity.statusAttr] = RunStatus.Running
        it[LaunchStepEntity.taskPresentationAttr] = task.presentation
      }
    }
    val record = LaunchRecord(step, debug = params.hasLauncherModifier(RegularDebugTaskLauncherModifier))
    launches.add(record)
    if (record.debug) {
      startSession(debuggee, LaunchStepEntityWrapper(step), task.name)
    }
    else {
      change {
        val waitsAt = debuggee.steps.firstOrNull { it.waits }
        debuggee.steps.takeWhile { it !== waitsAt }.forEach { record.output.addAll(it.output) }
        if (waitsAt == null) step[LaunchStepEntity.statusAttr] = RunStatus.Finished
      }
      event("${task.name}: ran without the debugger")
    }
    return step
  }

  private suspend fun Instance.startSession(debuggee: Debuggee, parent: DebugSessionParentEntity, title: String): Session {
    val id = DebugSessionId(UID.random())
    val session = change {
      val entity = new(DebugSessionEntity) {
        it[DebugSessionEntity.debugSessionIdAttr] = id
        it[DebugSessionEntity.titleAttr] = title
        it[DebugSessionEntity.parentAttr] = parent
        it[DebugSessionEntity.debuggerIdAttr] = DebuggerId(debuggee.debuggerId)
        it[DebugEntity.childrenSyncStateAttr] = ChildrenSyncState.Fetching
      }
      Session(this@startSession, id, debuggee, entity, parent).also { sessions[id] = it }
    }
    event("$title: debug session started")
    HostRuntime.scope.launch {
      logged {
        yield()
        change { with(session) { begin() } }
      }
    }
    return session
  }

  // ---- answers to the frontend's requests in the store

  private fun Instance.sessionOf(frame: DebugStackFrameEntity): Session? =
    sessions.values.firstOrNull { it.frameRef(frame.debugStackFrameId) != null }

  private suspend fun Instance.sync() {
    val fetching = { e: DebugEntity -> e.childrenSyncState == ChildrenSyncState.Fetching }
    val stacks = DebugStackEntity.all().filter(fetching)
    val variables = DebugVariableEntity.all().filter(fetching)
    val watches = BoundDebugWatchEntity.all().filter(fetching)
    val edited = DebugWatchEntity.all().filter { it.documentForSync != null }
    val actions = DebugVariableEntityAction.all().filter { it.value == null && it.location == null }
    val breakpoints = DebugBreakpointEntity.all().filter { !it.registered && accepts(it) }
    val orphans = sessions.values.filter { !it.ended && it.parent.status.isTerminal() }
    if (stacks.isEmpty() && variables.isEmpty() && watches.isEmpty() && edited.isEmpty() && actions.isEmpty() &&
        breakpoints.isEmpty() && orphans.isEmpty()) return
    change {
      for (stack in stacks) {
        val session = sessions.values.firstOrNull { it.entity == stack.suspension.session }
        if (session != null) with(session) { fetchFrames(stack) }
        else stack[DebugEntity.childrenSyncStateAttr] = ChildrenSyncState.FetchFailed("Unknown session")
      }
      for (variable in variables) {
        val session = sessionOf(variable.frame)
        if (session != null) with(session) { fetchChildren(variable) }
        else variable[DebugEntity.childrenSyncStateAttr] = ChildrenSyncState.FetchFailed("The frame is no longer available")
      }
      watches.forEach { evaluateWatch(it) }
      for (watch in edited) {
        watch[DebugWatchEntity.expressionAttr] = watch.documentForSync!!.text.toString().trim()
        watch[DebugWatchEntity.documentForSyncAttr] = null
        BoundDebugWatchEntity.all().filter { it.debugWatchEntity == watch }.forEach { evaluateWatch(it) }
      }
      for (action in actions) {
        val variable = when (val v = action.variable) {
          is DebugVariableEntity -> v
          is BoundDebugWatchEntity -> v.variable
          else -> null
        }
        val ref = variable?.let { sessionOf(it.frame)?.variableRef(it.debugVariableId) }
        action[DebugVariableEntityAction.valueAttr] = ref?.variable?.let { it.fullValue ?: it.value } ?: variable?.presentation?.value ?: ""
        ref?.variable?.declared?.let { action[DebugVariableEntityAction.locationAttr] = position(it) }
      }
      breakpoints.forEach { it[DebugBreakpointEntity.registeredAttr] = true }
      orphans.forEach { with(it) { end(parent.status, "its run ended") } }
    }
  }

  private fun Instance.accepts(breakpoint: DebugBreakpointEntity): Boolean =
    when (val b = breakpoint.debugBreakpoint.breakpoint) {
      is LineBreakpoint -> debuggees.values.any { it.isSourceFile(pathOf(b.file)) }
      is ExceptionBreakpoint -> true
      null -> false
    }

  /** Evaluates a bound watch in its frame: its variable, Fetched; or FetchFailed with the error. */
  private fun ChangeScope.evaluateWatch(watch: BoundDebugWatchEntity) {
    watch.variable?.let { delete(it) }
    val result = instance.sessionOf(watch.frame)?.evaluate(watch.frame.debugStackFrameId, watch.debugWatchEntity.expression)
                 ?: Result.failure(IllegalStateException("The frame is no longer available"))
    result.fold(
      onSuccess = { v ->
        watch[BoundDebugWatchEntity.variableAttr] = newDebugVariable(watch, v, watch.frame, isEvaluationResult = true)
        watch[DebugEntity.childrenSyncStateAttr] = ChildrenSyncState.Fetched
      },
      onFailure = { e -> watch[DebugEntity.childrenSyncStateAttr] = ChildrenSyncState.FetchFailed(e.message ?: "$e") },
    )
  }

  // ---- the services

  private class WorkspaceApi(val backend: Instance) : DebugWorkspaceApi {
    override suspend fun connectToSession(id: DebugSessionId, commands: ReceiveChannel<DebugSessionCommand>) {
      val session = backend.sessions[id] ?: return
      while (!session.ended) {
        val command = select<DebugSessionCommand?> {
          session.endSignal.onAwait { null }
          commands.onReceiveCatching { it.getOrNull() }
        } ?: break
        backend.commands.add("${session.title}: ${command::class.simpleName}")
        logged { change { with(session) { handle(command) } } }
      }
    }

    override fun attachToConsoleOutput(id: DebugSessionId, lastTimestamp: Long): Flow<ConsoleOutput> = flow {
      val session = backend.sessions[id] ?: return@flow
      var last = lastTimestamp
      emitAll(session.console.transformWhile { state ->
        for (line in state.lines) if (line.timestamp > last) {
          emit(line)
          last = line.timestamp
        }
        !state.ended
      })
    }
  }

  private class BackendApi(val backend: Instance) : DebugBackendApi {
    private fun <T> failure(message: String): RpcResult<T, DebugQueryFailure> = RpcResult.Failure(DebugQueryFailure(message))

    private fun suspended(sessionId: DebugSessionId, suspensionId: SuspensionId): Session? =
      backend.sessions[sessionId]?.takeIf { it.suspension?.id == suspensionId }

    private fun definition(sessionId: DebugSessionId, suspensionId: SuspensionId, variableId: DebugVariableId,
                           place: (DebuggeeVariable) -> SourcePlace?): RpcResult<SourcePosition?, DebugQueryFailure> {
      val session = suspended(sessionId, suspensionId) ?: return failure("The session is not suspended")
      val ref = session.variableRef(variableId) ?: return failure("Unknown variable")
      return RpcResult.Success(place(ref.variable)?.let(backend::position))
    }

    override suspend fun findVariableDefinition(debugSessionId: DebugSessionId, suspensionId: SuspensionId,
                                                debugVariableId: DebugVariableId) =
      definition(debugSessionId, suspensionId, debugVariableId) { it.declared }

    override suspend fun findVariableTypeDefinition(debugSessionId: DebugSessionId, suspensionId: SuspensionId,
                                                    debugVariableId: DebugVariableId) =
      definition(debugSessionId, suspensionId, debugVariableId) { it.typeDeclared }

    override suspend fun getExpressionInfo(debugSessionId: DebugSessionId, suspensionId: SuspensionId,
                                           debugStackFrameId: DebugStackFrameId, documentUid: UID,
                                           offset: Long): RpcResult<ExpressionInfo?, DebugQueryFailure> {
      suspended(debugSessionId, suspensionId) ?: return failure("The session is not suspended")
      val document = documentByUid(documentUid) ?: return failure("Unknown document")
      return RpcResult.Success(expressionAt(document.text.toString(), offset.toInt()))
    }

    override suspend fun evaluate(debugSessionId: DebugSessionId, suspensionId: SuspensionId,
                                  debugStackFrameId: DebugStackFrameId,
                                  expression: String): RpcResult<DebugVariable, DebugQueryFailure> {
      val session = suspended(debugSessionId, suspensionId) ?: return failure("The session is not suspended")
      return session.evaluate(debugStackFrameId, expression).fold({ RpcResult.Success(it) }, { failure(it.message ?: "$it") })
    }
  }
}

/** The identifier at [offset] of [text], with the dotted path before it ("account.balance"); null if none. */
internal fun expressionAt(text: String, offset: Int): ExpressionInfo? {
  fun isPart(i: Int) = i in text.indices && (text[i].isLetterOrDigit() || text[i] == '_')
  val at = offset.coerceIn(0, text.length)
  var end = at
  while (isPart(end)) end++
  var start = at
  while (isPart(start - 1) || (start - 1 in text.indices && text[start - 1] == '.' && isPart(start - 2))) start--
  val expression = text.substring(start, end).trimEnd('.')
  if (!PathPattern.matches(expression)) return null
  return ExpressionInfo(TextRange(start.toLong(), (start + expression.length).toLong()), expression)
}
