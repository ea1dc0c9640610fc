// Stand-in for the host IDE: fleet.common.debug, the debugger model in the entity store.
package fleet.common.debug

import com.jetbrains.rhizomedb.*
import fleet.api.*
import fleet.api.codeinsight.DebugProtocolIcons
import fleet.common.debug.v2.DebugSessionParentEntity
import fleet.common.document.*
import fleet.common.readOr
import fleet.common.topology.Service
import fleet.protocol.debug.*
import fleet.rpc.core.ApiDescriptor
import fleet.util.UID
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.builtins.serializer

typealias DebugSessionId = fleet.protocol.debug.DebugSessionId

/** The frontend sets Fetching to ask for the children; the backend answers. */
sealed class ChildrenSyncState {
  data object NotFetched : ChildrenSyncState()
  data object Fetching : ChildrenSyncState()
  data object Fetched : ChildrenSyncState()
  data class FetchFailed(override val error: String) : ChildrenSyncState()

  open val error: String? get() = null
  val hasError: Boolean get() = this is FetchFailed
  val childrenFetched: Boolean get() = this is Fetched
}

interface DebugEntity : Entity {
  val childrenSyncState: ChildrenSyncState get() = readOr(childrenSyncStateAttr, ChildrenSyncState.NotFetched)
  val valuePresentation: DebugValuePresentation

  companion object : Mixin<DebugEntity>() {
    val childrenSyncStateAttr = optionalTransient<ChildrenSyncState>("childrenSyncState")
  }
}

data class DebugSessionEntity(override val eid: EID) : DebugEntity {
  val debugSessionId: DebugSessionId by debugSessionIdAttr
  val title: String by titleAttr
  val parent: DebugSessionParentEntity by parentAttr
  val debuggerId: DebuggerId by debuggerIdAttr
  val isRepl: Boolean get() = false

  override val valuePresentation: DebugValuePresentation get() = DebugSessionPresentation(title)

  companion object : EntityType<DebugSessionEntity>(DebugSessionEntity::class, { DebugSessionEntity(it) }, DebugEntity) {
    val debugSessionIdAttr = requiredTransient<DebugSessionId>("debugSessionId", Indexing.UNIQUE)
    val titleAttr = requiredValue("title", String.serializer())
    val parentAttr = requiredTransient<DebugSessionParentEntity>("parent")
    val debuggerIdAttr = requiredValue("debuggerId", DebuggerId.serializer())
  }
}

data class DebugSuspensionEntity(override val eid: EID) : Entity {
  val session: DebugSessionEntity by sessionAttr
  val backend: Service<DebugBackendApi> by backendAttr
  val suspensionId: SuspensionId by suspensionIdAttr
  val breakpointId: BreakpointId? by breakpointIdAttr

  companion object : EntityType<DebugSuspensionEntity>(DebugSuspensionEntity::class, { DebugSuspensionEntity(it) }) {
    val sessionAttr = requiredRef<DebugSessionEntity>("session")
    val backendAttr = requiredTransient<Service<DebugBackendApi>>("backend")
    val suspensionIdAttr = requiredTransient<SuspensionId>("suspensionId", Indexing.UNIQUE)
    val breakpointIdAttr = optionalTransient<BreakpointId>("breakpointId")
  }
}

val DebugSessionEntity.suspension: DebugSuspensionEntity? get() = entities(DebugSuspensionEntity.sessionAttr, this).lastOrNull()

@JvmName("getSuspensionFn")
fun DebugSessionEntity.getSuspension(): DebugSuspensionEntity? = suspension

val DebugSessionEntity.stacks: List<DebugStackEntity>
  get() = suspension?.let { s -> entities(DebugStackEntity.suspensionAttr, s).sortedBy { it.index } } ?: emptyList()

data class DebugStackEntity(override val eid: EID) : DebugEntity {
  val suspension: DebugSuspensionEntity by suspensionAttr
  val index: Int by indexAttr
  val presentation: DebugStackPresentation by presentationAttr
  val debugStackId: DebugStackId by debugStackIdAttr

  override val valuePresentation: DebugValuePresentation get() = presentation

  companion object : EntityType<DebugStackEntity>(DebugStackEntity::class, { DebugStackEntity(it) }, DebugEntity) {
    val suspensionAttr = requiredRef<DebugSuspensionEntity>("suspension")
    val indexAttr = requiredValue("index", Int.serializer())
    val presentationAttr = requiredTransient<DebugStackPresentation>("presentation")
    val debugStackIdAttr = requiredTransient<DebugStackId>("debugStackId")
  }
}

fun ChangeScope.DebugStackEntity(suspension: DebugSuspensionEntity, index: Int, stack: DebugStack): DebugStackEntity =
  new(DebugStackEntity) {
    it[DebugStackEntity.suspensionAttr] = suspension
    it[DebugStackEntity.indexAttr] = index
    it[DebugStackEntity.presentationAttr] = stack.presentation
    it[DebugStackEntity.debugStackIdAttr] = stack.id
  }

val DebugStackEntity.frames: List<DebugStackFrameEntity>
  get() = entities(DebugStackFrameEntity.stackAttr, this).sortedBy { it.index }

data class DebugStackFrameEntity(override val eid: EID) : DebugEntity {
  val stack: DebugStackEntity by stackAttr
  val debugStackFrameId: DebugStackFrameId by debugStackFrameIdAttr
  val position: SourcePosition? by positionAttr
  val presentation: DebugStackFramePresentation by presentationAttr
  val index: Int get() = readOr(indexAttr, 0)
  val canBeDropped: Boolean get() = readOr(canBeDroppedAttr, false)
  val variables: List<DebugVariableEntity> get() = childVariables(this)

  override val valuePresentation: DebugValuePresentation get() = presentation

  companion object : EntityType<DebugStackFrameEntity>(DebugStackFrameEntity::class, { DebugStackFrameEntity(it) }, DebugEntity) {
    val stackAttr = requiredRef<DebugStackEntity>("stack")
    val indexAttr = optionalValue("index", Int.serializer())
    val debugStackFrameIdAttr = requiredTransient<DebugStackFrameId>("debugStackFrameId", Indexing.UNIQUE)
    val positionAttr = optionalTransient<SourcePosition>("position")
    val presentationAttr = requiredTransient<DebugStackFramePresentation>("presentation")
    val canBeDroppedAttr = optionalValue("canBeDropped", Boolean.serializer())
  }
}

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
val DebugStackFrameEntity.variables: List<DebugVariableEntity> get() = childVariables(this)

val DebugStackFrameEntity.watches: List<BoundDebugWatchEntity>
  get() = entities(BoundDebugWatchEntity.frameAttr, this).sortedBy { it.debugWatchEntity.order }

/** An evaluation result is not listed among its parent's children. */
data class DebugVariableEntity(override val eid: EID) : DebugEntity {
  val parent: DebugEntity? by parentAttr
  val frame: DebugStackFrameEntity by frameAttr
  val presentation: DebugVariablePresentation by presentationAttr
  val debugVariableId: DebugVariableId by debugVariableIdAttr
  val action: DebugVariableAction? by actionAttr
  val index: Int get() = readOr(indexAttr, 0)
  val isEvaluationResult: Boolean get() = readOr(isEvaluationResultAttr, false)
  val children: List<DebugVariableEntity> get() = childVariables(this)

  override val valuePresentation: DebugValuePresentation get() = presentation

  companion object : EntityType<DebugVariableEntity>(DebugVariableEntity::class, { DebugVariableEntity(it) }, DebugEntity) {
    val parentAttr = optionalRef<DebugEntity>("parent", RefFlags.CASCADE_DELETE_BY)
    val frameAttr = requiredRef<DebugStackFrameEntity>("frame")
    val presentationAttr = requiredTransient<DebugVariablePresentation>("presentation")
    val debugVariableIdAttr = requiredTransient<DebugVariableId>("debugVariableId")
    val actionAttr = optionalTransient<DebugVariableAction>("action")
    val indexAttr = optionalValue("index", Int.serializer())
    val isEvaluationResultAttr = optionalValue("isEvaluationResult", Boolean.serializer())
  }
}

private fun childVariables(parent: DebugEntity): List<DebugVariableEntity> =
  entities(DebugVariableEntity.parentAttr, parent).filter { !it.isEvaluationResult }.sortedBy { it.index }

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
val DebugEntity.children: List<DebugVariableEntity> get() = childVariables(this)

fun ChangeScope.newDebugVariable(parent: DebugEntity, variable: DebugVariable, frame: DebugStackFrameEntity,
                                 isEvaluationResult: Boolean = false): DebugVariableEntity =
  new(DebugVariableEntity) {
    it[DebugVariableEntity.parentAttr] = parent
    it[DebugVariableEntity.frameAttr] = frame
    it[DebugVariableEntity.presentationAttr] = variable.presentation
    it[DebugVariableEntity.debugVariableIdAttr] = variable.id
    it[DebugVariableEntity.actionAttr] = variable.action
    it[DebugVariableEntity.indexAttr] = variable.index
    it[DebugVariableEntity.isEvaluationResultAttr] = isEvaluationResult
  }

fun ChangeScope.DebugVariableEntity(parent: DebugEntity, variable: DebugVariable, frame: DebugStackFrameEntity): DebugVariableEntity =
  newDebugVariable(parent, variable, frame, isEvaluationResult = true)

fun DebugEntity.DebugVariableEntity(variable: DebugVariable, frame: DebugStackFrameEntity): DebugVariableEntity =
  requireChangeScope { DebugVariableEntity(this@DebugVariableEntity, variable, frame) }

/** Stays readable after the entity is deleted; equal for the same entity. */
class DebugVariableEntityPointer(val entity: DebugVariableEntity, val presentation: DebugVariablePresentation) {
  val elapsedTimeMs: Long? get() = null
  val children: List<DebugVariableEntityPointer>
    get() = if (entity.exists()) entity.children.map { it.toPointer() } else emptyList()

  override fun equals(other: Any?): Boolean = other is DebugVariableEntityPointer && other.entity == entity
  override fun hashCode(): Int = entity.hashCode()
}

fun DebugVariableEntity.toPointer(): DebugVariableEntityPointer = DebugVariableEntityPointer(this, presentation)

/** A request to run a variable's action: the backend fills [value] or [location]. */
data class DebugVariableEntityAction(override val eid: EID) : Entity {
  val variable: DebugEntity by variableAttr
  val value: String? by valueAttr
  val location: SourcePosition? by locationAttr

  companion object : EntityType<DebugVariableEntityAction>(DebugVariableEntityAction::class, { DebugVariableEntityAction(it) }) {
    val variableAttr = requiredRef<DebugEntity>("variable")
    val valueAttr = optionalTransient<String>("value")
    val locationAttr = optionalTransient<SourcePosition>("location")
  }
}

fun ChangeScope.DebugVariableEntityAction(variable: DebugVariableEntity): DebugVariableEntityAction =
  new(DebugVariableEntityAction) { it[DebugVariableEntityAction.variableAttr] = variable }

/** The frontend sets [documentForSync]; the backend copies its text to [expression], re-evaluates, clears it. */
data class DebugWatchEntity(override val eid: EID) : Entity {
  val expression: String by expressionAttr
  val documentForSync: DocumentEntity? by documentForSyncAttr
  val expressionId: DebugExpressionId by expressionIdAttr
  val order: Int by orderAttr

  companion object : EntityType<DebugWatchEntity>(DebugWatchEntity::class, { DebugWatchEntity(it) }) {
    val expressionAttr = requiredValue("expression", String.serializer())
    val expressionIdAttr = requiredTransient<DebugExpressionId>("expressionId")
    val orderAttr = requiredValue("order", Int.serializer())
    val documentForSyncAttr = optionalRef<DocumentEntity>("documentForSync")
  }
}

fun ChangeScope.DebugWatchEntity(backend: Service<DebugBackendApi>, debuggerId: DebuggerId): DebugWatchEntity {
  val order = (DebugWatchEntity.all().maxOfOrNull { it.order } ?: 0) + 1
  return new(DebugWatchEntity) {
    it[DebugWatchEntity.expressionAttr] = ""
    it[DebugWatchEntity.expressionIdAttr] = DebugExpressionId(UID.random())
    it[DebugWatchEntity.orderAttr] = order
  }
}

/** On Fetching the backend evaluates the watch in the frame and sets [variable]. */
data class BoundDebugWatchEntity(override val eid: EID) : DebugEntity {
  val debugWatchEntity: DebugWatchEntity by debugWatchEntityAttr
  val frame: DebugStackFrameEntity by frameAttr
  val variable: DebugVariableEntity? by variableAttr
  val document: DocumentEntity? by documentAttr
  val editor: EditorEntity? by editorAttr

  override val valuePresentation: DebugValuePresentation
    get() = variable?.takeIf { it.exists() }?.presentation
            ?: DebugVariablePresentation(if (debugWatchEntity.exists()) debugWatchEntity.expression else "", "", null,
                                         DebugProtocolIcons.watch, null, false)

  companion object : EntityType<BoundDebugWatchEntity>(BoundDebugWatchEntity::class, { BoundDebugWatchEntity(it) }, DebugEntity) {
    val debugWatchEntityAttr = requiredRef<DebugWatchEntity>("debugWatchEntity")
    val frameAttr = requiredRef<DebugStackFrameEntity>("frame")
    val variableAttr = optionalRef<DebugVariableEntity>("variable")
    val documentAttr = optionalRef<DocumentEntity>("document", RefFlags.CASCADE_DELETE)
    val editorAttr = optionalRef<EditorEntity>("editor", RefFlags.CASCADE_DELETE)
  }
}

fun ChangeScope.BoundDebugWatchEntity(watch: DebugWatchEntity, frame: DebugStackFrameEntity): BoundDebugWatchEntity =
  new(BoundDebugWatchEntity) {
    it[BoundDebugWatchEntity.debugWatchEntityAttr] = watch
    it[BoundDebugWatchEntity.frameAttr] = frame
  }

data class DebugBreakpoint(val breakpoint: FleetBreakpoint?, val enabled: Boolean = true) {
  val hidden: Boolean get() = false
  val default: Boolean get() = false
  val breakpointType: BreakpointType? get() = breakpoint?.breakpointType

  fun unwrap(): FleetBreakpoint? = breakpoint?.withEnabled(enabled)
}

data class DebugBreakpointEntity(override val eid: EID) : Entity {
  val debugBreakpoint: DebugBreakpoint by debugBreakpointAttr
  val address: FileAddress? by addressAttr
  val breakpointId: BreakpointId by breakpointIdAttr
  val registered: Boolean get() = readOr(registeredAttr, false)

  companion object : EntityType<DebugBreakpointEntity>(DebugBreakpointEntity::class, { DebugBreakpointEntity(it) }) {
    val debugBreakpointAttr = requiredTransient<DebugBreakpoint>("debugBreakpoint")
    val registeredAttr = optionalValue("registered", Boolean.serializer())
    val addressAttr = optionalTransient<FileAddress>("address")
    val breakpointIdAttr = requiredTransient<BreakpointId>("breakpointId", Indexing.INDEXED)

    /** The first non-blank offset of the line ([explicitLine] or the caret's) and the 0-based line. */
    fun targetOffsetAndLine(document: DocumentEntity, explicitLine: Int?, caretOffset: Long): Pair<Long, Int> {
      val text = document.text
      val line = (explicitLine ?: text.lineAt(caretOffset.toInt())).coerceIn(0, text.lineCount - 1)
      val start = text.lineStartOffset(line)
      val indent = text.substring(start, text.lineEndOffset(line)).indexOfFirst { !it.isWhitespace() }
      return (start + maxOf(indent, 0)) to line
    }
  }
}

fun ChangeScope.DebugBreakpointEntity(breakpoint: FleetBreakpoint, file: FileAddress): DebugBreakpointEntity =
  new(DebugBreakpointEntity) {
    it[DebugBreakpointEntity.debugBreakpointAttr] = DebugBreakpoint(breakpoint, enabled = breakpoint.enabled)
    it[DebugBreakpointEntity.addressAttr] = file
    it[DebugBreakpointEntity.breakpointIdAttr] = BreakpointId(UID.random())
  }

data class DebugBreakpointAnchorEntity(override val eid: EID) : Entity {
  val document: DocumentEntity by documentAttr
  val offsetAnchor: SharedAnchor by offsetAnchorAttr
  val debugBreakpointEntity: DebugBreakpointEntity by debugBreakpointEntityAttr

  companion object : EntityType<DebugBreakpointAnchorEntity>(DebugBreakpointAnchorEntity::class, { DebugBreakpointAnchorEntity(it) }) {
    val documentAttr = requiredRef<DocumentEntity>("document")
    val offsetAnchorAttr = requiredRef<SharedAnchor>("offsetAnchor", RefFlags.CASCADE_DELETE)
    val debugBreakpointEntityAttr = requiredRef<DebugBreakpointEntity>("debugBreakpointEntity", RefFlags.CASCADE_DELETE)

    fun byDocument(document: DocumentEntity): List<DebugBreakpointAnchorEntity> = entities(documentAttr, document).toList()
  }
}

fun ChangeScope.DebugBreakpointAnchorEntity(document: DocumentEntity, anchor: SharedAnchor,
                                            breakpoint: DebugBreakpointEntity): DebugBreakpointAnchorEntity =
  new(DebugBreakpointAnchorEntity) {
    it[DebugBreakpointAnchorEntity.documentAttr] = document
    it[DebugBreakpointAnchorEntity.offsetAnchorAttr] = anchor
    it[DebugBreakpointAnchorEntity.debugBreakpointEntityAttr] = breakpoint
  }

fun ChangeScope.syncBreakpointLines(document: DocumentEntity) {
  for (anchorEntity in DebugBreakpointAnchorEntity.byDocument(document)) {
    val entity = anchorEntity.debugBreakpointEntity
    val breakpoint = entity.debugBreakpoint.breakpoint as? LineBreakpoint ?: continue
    val line = anchorEntity.offsetAnchor.line
    if (breakpoint.line != line) {
      set(entity, DebugBreakpointEntity.debugBreakpointAttr, entity.debugBreakpoint.copy(breakpoint = breakpoint.copy(line = line)))
    }
  }
}

data class DebugConsoleDocumentEntity(override val eid: EID) : Entity {
  companion object : EntityType<DebugConsoleDocumentEntity>(DebugConsoleDocumentEntity::class, { DebugConsoleDocumentEntity(it) }) {
    val documentIdAttr = requiredValue("documentId", UID.serializer())
    val debugSessionEntityAttr = requiredRef<DebugSessionEntity>("debugSessionEntity")
  }
}

val debugConsoleMediaType: MediaType = MediaType("text/x-debug-console")

const val SUPPORTED_DEBUGGERS: String = "supportedDebuggers"

@Suppress("UNCHECKED_CAST")
val Service<*>.supportedDebuggers: Collection<DebuggerId>? get() = properties[SUPPORTED_DEBUGGERS] as Collection<DebuggerId>?

data class ConsoleLine(val content: String) {
  fun text(): String = content
  fun isWrapped(): Boolean = false
}

data class ConsoleOutput(val line: ConsoleLine, val timestamp: Long)

interface DebugWorkspaceApi {
  suspend fun connectToSession(id: DebugSessionId, commands: ReceiveChannel<DebugSessionCommand>)

  /** Output lines newer than [lastTimestamp] (-1 = all), then each new line. */
  fun attachToConsoleOutput(id: DebugSessionId, lastTimestamp: Long): Flow<ConsoleOutput>

  companion object : ApiDescriptor<DebugWorkspaceApi> {
    override fun toString(): String = "DebugWorkspaceApi"
  }
}
