/*
 * Builds a change block that turns an expression's evaluation result into a debug variable entity,
 * attaches it to the note when one is given, and starts a scroll saga only when that note is the
 * newest in the notebook. A failed evaluation becomes a text variable carrying the error message.
 * A successful one wraps the returned variable under the stack frame.
 */
package fleet.frontend.debug

import androidx.compose.runtime.MutableState
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.entities
import fleet.api.RpcResult
import fleet.api.errorOrNull
import fleet.common.debug.DebugStackFrameEntity
import fleet.common.debug.DebugVariableEntity
import fleet.common.debug.toPointer
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.protocol.debug.DebugQueryFailure
import fleet.protocol.debug.DebugVariable
import noria.ui.core.ScrollState

internal fun DebugConsoleViewOnNoteInputClosure5x3(
    evaluateResult: RpcResult<DebugVariable, DebugQueryFailure>,
    expression: String,
    debugStackFrameEntity: DebugStackFrameEntity,
    noteEntity: NoteEntity?,
    notebookEntity: NotebookEntity,
    pluginScope: PluginScope,
    scrollState: MutableState<ScrollState>?,
): ChangeScope.() -> Unit = {
  val variableEntity = when (evaluateResult) {
    is RpcResult.Failure -> {
      // A failure without an error message still produces a variable, with empty text.
      val error = evaluateResult.errorOrNull()?.message ?: ""
      createDebugVariableEntityWithText(expression, error, true, debugStackFrameEntity)
    }
    else -> {
      // Success must hold a non-null variable; a null value throws here, before any entity is
      // created.
      evaluateResult.getOrNull()!!
      DebugVariableEntity(debugStackFrameEntity, evaluateResult.getOrThrow(), debugStackFrameEntity)
    }
  }
  if (noteEntity != null) {
    // Without a note, the variable entity is still created but nothing points to it.
    noteEntity.set(NoteEntity.debugVariablePointerAttr, variableEntity.toPointer())
  }

  // only the most recent note of the notebook scrolls the view
  if (noteEntity == (NoteEntity.parentAttr.entities(notebookEntity).maxBy { it.timestamp })) {
    // The notebook must have at least one note, because maxBy throws on an empty collection. The
    // scroll runs as a saga on the notebook, with a scroll state that may be null.
    pluginScope.saga(notebookEntity) {
      DebugConsoleViewOnNoteInputClosure5x3x3(scrollState).invoke(this)
    }
  }
}
