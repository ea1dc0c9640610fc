// Stand-in for the host IDE: fleet.protocol.debug, the data that the debugger backend and the frontend exchange.
package fleet.protocol.debug

import andel.text.TextRange
import fleet.api.*
import fleet.api.codeinsight.ProtocolIcon
import fleet.api.workspace.DocumentLocation
import fleet.rpc.core.ApiDescriptor
import fleet.util.UID
import kotlinx.serialization.Serializable

data class DebugSessionId(val id: UID)
data class SuspensionId(val id: UID)
@Serializable data class DebugStackId(val id: UID)
@Serializable data class DebugStackFrameId(val id: UID)
data class DebugVariableId(val id: UID)
data class DebugExpressionId(val id: UID)
data class BreakpointId(val id: UID)

@Serializable
data class DebuggerId(val id: String) {
  override fun toString(): String = id
}

interface DebugValuePresentation {
  val icon: ProtocolIcon
  val title: String
  val textFragments: TextFragments get() = TextFragments(listOf(TextFragment(title)))
}

data class DebugStackPresentation(override val title: String, override val icon: ProtocolIcon = ProtocolIcon.Id("debugger/thread"))
  : DebugValuePresentation

data class DebugStackFramePresentation(
  override val title: String,
  val hidden: Boolean = false,
  val canBeHidden: Boolean = false,
  override val icon: ProtocolIcon = ProtocolIcon.Id("debugger/frame"),
) : DebugValuePresentation

data class DebugSessionPresentation(override val title: String, override val icon: ProtocolIcon = ProtocolIcon.Id("debugger/process"))
  : DebugValuePresentation

enum class TextStyle { Bold, Italic }

enum class TextColor { Secondary, Error }

sealed class TextAttributes {
  data object Default : TextAttributes()
  data object String : TextAttributes()
  data object Number : TextAttributes()
  data object Boolean : TextAttributes()
  data object Enum : TextAttributes()
  data object Keyword : TextAttributes()
  data object Comment : TextAttributes()
  data class Custom(val style: TextStyle?, val color: TextColor?) : TextAttributes()
}

data class TextFragment(val text: String, val attributes: TextAttributes = TextAttributes.Default)

data class TextFragments(val fragments: List<TextFragment>)

fun defaultTextFragments(name: String, separator: String?, value: String): TextFragments =
  TextFragments(listOf(name, separator ?: "", value).filter { it.isNotEmpty() }.map { TextFragment(it) })

data class DebugVariablePresentation(
  val name: String,
  val value: String,
  val variableType: String?,
  override val icon: ProtocolIcon,
  val separator: String?,
  val hasChildren: Boolean,
  override val textFragments: TextFragments = defaultTextFragments(name, separator, value),
  val hint: String? = null,
  val autoExpand: Boolean = false,
) : DebugValuePresentation {
  override val title: String get() = name + (separator ?: "") + value
}

sealed class DebugVariableAction {
  data class RunDebugVariableAction(val linkText: String, val showValuePopup: Boolean) : DebugVariableAction()
}

data class DebugStack(val presentation: DebugStackPresentation, val id: DebugStackId)

data class DebugVariable(
  val id: DebugVariableId,
  val index: Int,
  val action: DebugVariableAction?,
  val presentation: DebugVariablePresentation,
)

enum class EvaluationMode { CODE_FRAGMENT }

data class DebugDocumentInfo(
  val debugSessionId: DebugSessionId,
  val stackFrameId: DebugStackFrameId,
  val expressionId: DebugExpressionId,
  val evaluationMode: EvaluationMode,
)

fun DocumentLocation.withDebugDocumentInfo(info: DebugDocumentInfo): DocumentLocation =
  copy(data = data + ("debugDocumentInfo" to info))

data class DebugQueryFailure(val message: String)

data class ExpressionInfo(val range: TextRange, val expressionText: String)

data class ProcessAttachInfo(val title: String, val pid: Long? = null)

data class BreakpointType(val id: String)

val LINE_BREAKPOINT_TYPE: BreakpointType = BreakpointType("line")
val EXCEPTION_BREAKPOINT_TYPE: BreakpointType = BreakpointType("exception")

sealed class FleetBreakpoint {
  abstract val breakpointType: BreakpointType
  abstract val enabled: Boolean
  abstract fun withEnabled(enabled: Boolean): FleetBreakpoint
}

/** [line] is 0-based. */
data class LineBreakpoint(val file: FileAddress, val line: Int, override val enabled: Boolean = true) : FleetBreakpoint() {
  override val breakpointType: BreakpointType get() = LINE_BREAKPOINT_TYPE
  override fun withEnabled(enabled: Boolean) = copy(enabled = enabled)
}

data class ExceptionBreakpoint(val exceptionClassName: String, override val enabled: Boolean = true) : FleetBreakpoint() {
  override val breakpointType: BreakpointType get() = EXCEPTION_BREAKPOINT_TYPE
  override fun withEnabled(enabled: Boolean) = copy(enabled = enabled)
}

fun createLineBreakpoint(file: FileAddress, line: Int): FleetBreakpoint = LineBreakpoint(file, line)

sealed class DebugSessionCommand {
  data object Resume : DebugSessionCommand()
  data object Pause : DebugSessionCommand()
  data object Stop : DebugSessionCommand()
  data class StepOver(val stackId: DebugStackId?) : DebugSessionCommand()
  data class StepInto(val stackId: DebugStackId?) : DebugSessionCommand()
  data class ForceStepInto(val stackId: DebugStackId?) : DebugSessionCommand()
  data class StepOut(val stackId: DebugStackId?) : DebugSessionCommand()
  data class ToggleHiddenFrame(val frameId: DebugStackFrameId) : DebugSessionCommand()
  data class DropFrame(val frameId: DebugStackFrameId) : DebugSessionCommand()
}

interface DebugBackendApi {
  suspend fun findVariableDefinition(debugSessionId: DebugSessionId, suspensionId: SuspensionId,
                                     debugVariableId: DebugVariableId): RpcResult<SourcePosition?, DebugQueryFailure>

  suspend fun findVariableTypeDefinition(debugSessionId: DebugSessionId, suspensionId: SuspensionId,
                                         debugVariableId: DebugVariableId): RpcResult<SourcePosition?, DebugQueryFailure>

  suspend fun getExpressionInfo(debugSessionId: DebugSessionId, suspensionId: SuspensionId, debugStackFrameId: DebugStackFrameId,
                                documentUid: UID, offset: Long): RpcResult<ExpressionInfo?, DebugQueryFailure>

  suspend fun evaluate(debugSessionId: DebugSessionId, suspensionId: SuspensionId, debugStackFrameId: DebugStackFrameId,
                       expression: String): RpcResult<DebugVariable, DebugQueryFailure>

  companion object : ApiDescriptor<DebugBackendApi> {
    override fun toString(): String = "DebugBackendApi"
  }
}
