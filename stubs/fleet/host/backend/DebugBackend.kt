// Stand-in for the host IDE: the debugger backend — its services, the launcher of the debuggee's task, attach, its
// answers to what the frontend asks for in the store, and the facade the start and the tests use.
package fleet.host.backend

import andel.text.TextRange
import com.jetbrains.rhizomedb.*
import fleet.api.FileAddress
import fleet.api.RpcResult
import fleet.api.SourcePosition
import fleet.api.codeinsight.DebugProtocolIcons
import fleet.common.debug.*
import fleet.common.debug.v2.*
import fleet.common.document.documentByUid
import fleet.common.document.documentFiles
import fleet.common.fs.*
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
import fleet.protocol.debug.DebugSessionId
import fleet.protocol.debug.DebugStackFrameId
import fleet.protocol.debug.SuspensionId
import fleet.protocol.run.v2.*
import fleet.util.UID
import java.nio.file.Path
import kotlinx.coroutines.*
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.selects.select

object DebuggeeTaskType : TaskType<Debuggee> {
  override val id: String = "debuggee"
}

data class AttachableProcess(val debuggerId: DebuggerId, val title: String, val pid: Long, val port: Int?)

object DebugBackend {
  class Instance internal constructor() {
    internal val debuggees = LinkedHashMap<Path, Debuggee>()
    internal val sessions = LinkedHashMap<DebugSessionId, Session>()
    internal var main: Debuggee? = null
    internal lateinit var backendService: Service<DebugBackendApi>
    val commands = ArrayList<String>()
    val events = ArrayList<String>()
    private val texts = HashMap<Path, String?>()

    internal fun event(text: String) {
      events.add(text)
    }

    internal fun position(place: SourcePlace): SourcePosition =
      positionOf(place, texts.getOrPut(place.file) { documentFiles.read(fileAddress(place.file)) })
  }

  private val instance by perHost { Instance() }

  val taskType: TaskType<Debuggee> get() = DebuggeeTaskType

  val debuggee: Debuggee get() = instance.main ?: error("the debugger backend is not started")

  val debuggerId: DebuggerId get() = DebuggerId(debuggee.debuggerId)

  /** Every command the sessions received, as "<session title>: <Command>". */
  val commands: List<String> get() = instance.commands

  val events: List<String> get() = instance.events

  fun fileAddress(path: Path): FileAddress = FileAddress(path.toAbsolutePath().normalize().toString())

  fun load(path: Path): Debuggee = instance.debuggees.getOrPut(path.toAbsolutePath().normalize()) { Debuggee.load(path) }

  fun start(path: Path) {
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
  }

  private fun request(debuggee: Debuggee): TaskRequest =
    TaskRequest(Task(DebuggeeTaskType, debuggee.path.toString(), debuggee.task, debuggee),
                mapOf(RunContextKeys.taskRoot to fileAddress(debuggee.path.parent)))

  fun runTask(modifiers: Set<String>): Job = HostRuntime.scope.launch {
    logged { TaskRuns.launch(request(debuggee), modifiers.mapTo(LinkedHashSet(), ::TaskModifierKind)) }
  }

  /** The processes offered for attach, titled with the debug port they listen on. */
  fun processes(): List<AttachableProcess> = debuggee.processes.map {
    AttachableProcess(DebuggerId(load(it.debuggee).debuggerId), it.title + (it.port?.let { p -> ", port $p" } ?: ""),
                      it.pid.toLong(), it.port)
  }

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
    if (params.hasLauncherModifier(RegularDebugTaskLauncherModifier)) {
      startSession(debuggee, LaunchStepEntityWrapper(step), task.name)
    }
    else {
      change { if (debuggee.steps.none { it.waits }) step[LaunchStepEntity.statusAttr] = RunStatus.Finished }
      event("${task.name}: ran without the debugger")
    }
    return step
  }

  private suspend fun Instance.startSession(debuggee: Debuggee, parent: DebugSessionParentEntity, title: String) {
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
  }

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
    if (listOf(stacks, variables, watches, edited, actions, breakpoints, orphans).all { it.isEmpty() }) return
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
      is LineBreakpoint -> debuggees.values.any { pathOf(b.file) in it.files }
      is ExceptionBreakpoint -> true
      null -> false
    }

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
      val expression = expressionAt(document.text.toString(), offset.toInt()) ?: return failure("No expression at offset $offset")
      return RpcResult.Success(expression)
    }

    override suspend fun evaluate(debugSessionId: DebugSessionId, suspensionId: SuspensionId,
                                  debugStackFrameId: DebugStackFrameId,
                                  expression: String): RpcResult<DebugVariable, DebugQueryFailure> {
      val session = suspended(debugSessionId, suspensionId) ?: return failure("The session is not suspended")
      return session.evaluate(debugStackFrameId, expression).fold({ RpcResult.Success(it) }, { failure(it.message ?: "$it") })
    }
  }
}

/** The identifier at [offset] of [text], with the dotted path before it ("account.balance"). */
internal fun expressionAt(text: String, offset: Int): ExpressionInfo? {
  fun isPart(i: Int) = i in text.indices && (text[i].isLetterOrDigit() || text[i] == '_')
  val at = offset.coerceIn(0, text.length)
  var end = at
  while (isPart(end)) end++
  var start = at
  while (isPart(start - 1) || (text.getOrNull(start - 1) == '.' && isPart(start - 2))) start--
  val expression = text.substring(start, end).trimEnd('.')
  if (!PathPattern.matches(expression)) return null
  return ExpressionInfo(TextRange(start.toLong(), (start + expression.length).toLong()), expression)
}
