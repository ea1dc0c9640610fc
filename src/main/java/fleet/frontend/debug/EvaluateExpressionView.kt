/*
 * Shows a debugger quick-evaluation popup in an editor and fills it with the result of evaluating
 * an expression. performQuickEvaluateExpression picks a debug view and session, then reuses or
 * creates an EvaluateExpressionPopupEntity in a change transaction. It takes the expression text
 * from the selection, or asks the backend for the expression at the offset, evaluates it, and
 * stores a DebugVariableEntity on the popup. Its exits all end in completeAndCloseIfNeeded, which
 * marks the popup complete and closes it when no variable is attached. evaluateExpressionPopup
 * renders from the entity's flags: nothing at first, then a message pane while pending or on
 * failure, otherwise a tree of the variable.
 */
package fleet.frontend.debug

import andel.editor.EditorCommandType
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.takeIfExists
import fleet.api.RpcResult
import fleet.api.errorOrNull
import fleet.api.codeinsight.DebugProtocolIcons
import fleet.common.debug.ChildrenSyncState
import fleet.common.debug.DebugEntity
import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.DebugVariableEntity
import fleet.common.debug.suspension
import fleet.common.document.DocumentComponentEntity
import fleet.common.document.EditorEntity
import fleet.common.document.createAnchor
import fleet.common.document.createRangeMarker
import fleet.compose.theme.defaultPopupModifier
import fleet.compose.theme.theme
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.LocalPluginScope
import fleet.frontend.editor.EditorComponentEntity
import fleet.frontend.editor.multiCaret
import fleet.frontend.editor.components.EditorPopupEntity
import fleet.frontend.editor.components.closeAllPopups
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.layout.window
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.ViewTypeEntity
import fleet.frontend.smartMode.runOrShowDialogIfIndexing
import fleet.frontend.ui.db.durableState
import fleet.kernel.change
import fleet.kernel.plugins.findPluginScope
import fleet.kernel.saga
import fleet.protocol.debug.DebugQueryFailure
import fleet.protocol.debug.DebugVariable
import fleet.protocol.debug.DebugVariableId
import fleet.protocol.debug.DebugVariablePresentation
import fleet.protocol.debug.ExpressionInfo
import fleet.rpc.core.retry
import fleet.util.UID
import fleet.util.logging.KLogger
import fleet.util.singleOrNullOrThrow
import kotlinx.coroutines.delay
import noria.NoriaContext
import noria.model.components.editor.EditorModel
import noria.ui.components.list.SpeedSearchOptions
import noria.ui.components.list.defaultListItemSpacing
import noria.ui.components.tree.TreeViewOptions
import noria.ui.components.tree.treeModel

private val logger: KLogger by lazy(EvaluateExpressionViewLoggerClosure2)

@Composable
fun NoriaContext.evaluateExpressionPopup(popupEntity: EvaluateExpressionPopupEntity) {
  // Nothing is drawn until the result is in or the 300 ms saga in performQuickEvaluateExpression
  // sets initialPopupDelayPassed, so a quick result appears without a placeholder first.
  if (popupEntity.complete || popupEntity.initialPopupDelayPassed) {
    if (popupEntity.complete) {
      if (popupEntity.evaluationFailed) {
        // Falls back to the fixed text when no variable or presentation value is attached to a
        // failed popup.
        val error = popupEntity.debugVariableEntity?.presentation?.value ?: "Evaluation failed"
        messagePane(EvaluateExpressionViewEvaluateExpressionPopupClosure2(error))
      }
      else {
        val pluginScope = LocalPluginScope.current
        val debugVariableEntity = popupEntity.debugVariableEntity
        // A complete, non-failed popup without a variable renders nothing here;
        // completeAndCloseIfNeeded closes such a popup in the same transaction that marks it
        // complete.
        if (debugVariableEntity != null) {
          // Tree state is keyed by the variable entity and this name, so it belongs to this one
          // evaluation result.
          val treeState = durableState(debugVariableEntity, "evaluateExpressionTree", EvaluateExpressionViewEvaluateExpressionPopupTreeStateClosure)
          val treeModel = treeModel(
            root = debugVariableEntity.toTreeItem(true),
            options = TreeViewOptions(
              speedSearchOptions = SpeedSearchOptions.Default(),
              defaultItemSpacing = defaultListItemSpacing()
            ),
            state = treeState,
            builder = EvaluateExpressionViewEvaluateExpressionPopupTreeModelClosure(pluginScope)
          )

          pluginScope.saga(debugVariableEntity, body = EvaluateExpressionViewEvaluateExpressionPopupClosure3(debugVariableEntity))
          // The effect restarts each time childrenSyncState of the root variable changes,
          // receiving the current tree model.
          LaunchedEffect(debugVariableEntity.childrenSyncState, EvaluateExpressionViewEvaluateExpressionPopupClosure4(debugVariableEntity, treeModel))

          // remember keeps one FocusRequester across recompositions; it is attached to the Column
          // and also handed to the content builder.
          val treeFocusRequester = remember { FocusRequester() }
          Column(
            modifier = Modifier
              .padding(horizontal = 1.dp, vertical = 2.dp)
              .then(defaultPopupModifier)
              .background(theme[ThemeKeys.backgroundPrimary])
              .focusRequester(treeFocusRequester),
            content = EvaluateExpressionViewEvaluateExpressionPopupClosure5(treeModel, popupEntity, treeFocusRequester)
          )
        }
      }
    }
    else {
      // Pending state: the initial delay has passed but the evaluation has not completed yet.
      messagePane(EvaluateExpressionViewEvaluateExpressionPopupClosure)
    }
  }
}

@Composable
private fun NoriaContext.messagePane(builder: NoriaContext.() -> Unit) {
  Row {
    // The spacer shifts the message pane 8 dp to the right of the popup's origin.
    Spacer(modifier = Modifier.width(8.dp))
    Row(
      modifier = defaultPopupModifier
        .padding(horizontal = 8.dp, vertical = 8.dp),
      verticalAlignment = Alignment.CenterVertically,
      content = EvaluateExpressionViewMessagePaneClosure1x1(builder)
    )
  }
}

suspend fun performQuickEvaluateExpressionWithClick(
  editor: EditorEntity,
  editorModel: EditorModel,
  offset: Long,
  sessionEntity: DebugSessionEntity?,
) {
  // The navigation command, built with the offset, and the history place are applied first, and
  // join waits for that mutation before the evaluation reads the caret selection.
  editorModel.mutate {
    command(EditorCommandType.NAVIGATION, body = EvaluateExpressionViewPerformQuickEvaluateExpressionWithClickClosure2x1(this, offset))
    addHistoryPlace()
  }.join()
  // takeIfExists passes null when the session entity no longer exists, which sends the lookup to
  // findSelectedDebugSession.
  performQuickEvaluateExpression(editor, offset, sessionEntity.takeIfExists())
}

suspend fun performQuickEvaluateExpression(
  editor: EditorEntity,
  offset: Long,
  sessionEntity: DebugSessionEntity?,
) {
  // With a session, looks for a debug-type view in the last focused window whose process list
  // cursor is that session; if there is no session or no such view, findSelectedDebugSession
  // decides, and a null from it ends the call without a popup.
  val (debugViewEntity: ViewEntity<*>, activeSession: DebugSessionEntity) =
    sessionEntity?.let { session ->
      ViewTypeEntity.byId(DebugViewTypeId)
        ?.let { type ->
          entities(ViewEntity.viewTypeAttr, type)
            ?.filter { it.window() == lastFocusedWindow() }
            ?.firstOrNull { tab ->
              (tab.userEntity as? DebugViewEntity)?.processesListState?.cursorKey as? DebugSessionEntity == session
            }
            ?.let { view ->
              view to session
            }
        }
    } ?: findSelectedDebugSession() ?: return
  // Evaluation needs a suspension of the active session; without one nothing is created.
  val suspension = activeSession.suspension ?: return
  val evaluationPopupEntity =
    change {
      // singleOrNullOrThrow throws if the editor carries more than one evaluation popup.
      val existingPopup = entities(EditorComponentEntity.editorAttr, editor)
        .filterIsInstance<EvaluateExpressionPopupEntity>()
        .singleOrNullOrThrow()
      // A popup that has no variable yet is reused; any other case closes every popup of the
      // editor and creates a fresh one.
      if (existingPopup != null && existingPopup.debugVariableEntity == null) {
        existingPopup
      }
      else {
        closeAllPopups(editor)

        // The range marker records the primary caret's selection, while the anchor sits at the
        // requested offset, so an empty selection gives an empty range.
        val selectionStart = editor.multiCaret.primaryCaret.position.selectionStart
        val selectionEnd = editor.multiCaret.primaryCaret.position.selectionEnd
        new(EvaluateExpressionPopupEntity) {
          it[EvaluateExpressionPopupEntity.rangeAttr] =
            createRangeMarker(editor.document, selectionStart, selectionEnd)
          it[EditorPopupEntity.anchorAttr] = createAnchor(editor.document, offset)
          it[EvaluateExpressionPopupEntity.completeAttr] = false
          it[EvaluateExpressionPopupEntity.initialPopupDelayPassedAttr] = false
          it[EditorComponentEntity.editorAttr] = editor
          it[DocumentComponentEntity.documentAttr] = editor.document
          it[EvaluateExpressionPopupEntity.cursorIndexAttr] = 0
          it[EvaluateExpressionPopupEntity.evaluationFailedAttr] = false
        }
      }
    }
  // The saga is tied to the popup entity; after 300 ms it runs a change transaction on the popup.
  findPluginScope(DebugPlugin).saga(evaluationPopupEntity) {
    delay(300)
    change(EvaluateExpressionViewPerformQuickEvaluateExpressionClosure4x1(evaluationPopupEntity))
  }
  // If a variable is already attached by now, no new evaluation starts and the popup is only
  // marked complete.
  if (evaluationPopupEntity.debugVariableEntity != null) {
    return evaluationPopupEntity.completeAndCloseIfNeeded()
  }
  val activeFrame = activeDebugFrame(debugViewEntity, activeSession)
  if (activeFrame == null) {
    logger.warn { "Can not show evaluation popup - no active frame." }
    return evaluationPopupEntity.completeAndCloseIfNeeded()
  }
  // An empty range means no selection, so the backend resolves the expression; otherwise the
  // selected text is evaluated as is.
  val text =
    if (evaluationPopupEntity.range.range.isEmpty()) {
      // no selection: ask the backend which expression is at the offset
      val result =
        suspension.backend.api.getExpressionInfo(
          activeSession.debugSessionId,
          suspension.suspensionId,
          activeFrame.debugStackFrameId,
          evaluationPopupEntity.document.uid,
          offset
        )
      if (result.isFailure) {
        // The error of a failed lookup is cast to DebugQueryFailure for its message.
        val failure = result.errorOrNull() as DebugQueryFailure
        logger.warn { "Can not find expression to evaluate. Error: ${failure.message}" }
        return evaluationPopupEntity.completeAndCloseIfNeeded()
      }
      (result.getOrNull() as ExpressionInfo).expressionText
    }
    else {
      evaluationPopupEntity.range.substring
    }

  // A null result from the retried call is treated as the RPC service not being ready.
  val watch: RpcResult<DebugVariable, DebugQueryFailure>? =
    retry {
      runOrShowDialogIfIndexing("Evaluate expression", EvaluateExpressionViewPerformQuickEvaluateExpressionEvaluateResultClosure1x1(suspension, activeFrame, text))
    }
  if (watch == null) {
    logger.warn { "Can not evaluate text: rpc service is not ready." }
    return evaluationPopupEntity.completeAndCloseIfNeeded()
  }
  change {
    // The popup may have been closed while the RPC ran; writes happen only if it still exists.
    if (evaluationPopupEntity.exists()) {
      // A failure becomes a synthetic variable with a random id that shows the expression text and
      // the error message; evaluationFailed selects the message pane branch when rendering.
      if (watch is RpcResult.Failure) {
        val message = watch.errorOrNull()?.message ?: ""
        evaluationPopupEntity[EvaluateExpressionPopupEntity.evaluationFailedAttr] = true
        val variable =
          DebugVariable(
            DebugVariableId(UID.random()),
            0,
            null,
            DebugVariablePresentation(
              text,
              message,
              null,
              DebugProtocolIcons.watch,
              ": ",
              false,
            )
          )
        // The synthetic variable's children are marked FetchFailed with the same message.
        evaluationPopupEntity[EvaluateExpressionPopupEntity.debugVariableEntityAttr] =
          activeFrame.DebugVariableEntity(variable, activeFrame).also { entity ->
            entity[DebugEntity.childrenSyncStateAttr] =
              ChildrenSyncState.FetchFailed(message)
          }
      }
      else if (watch.getOrNull() != null) {
        val variable = watch.getOrThrow()
        evaluationPopupEntity[EvaluateExpressionPopupEntity.debugVariableEntityAttr] =
          activeFrame.DebugVariableEntity(variable, activeFrame)
      }
    }
  }
  evaluationPopupEntity.completeAndCloseIfNeeded()
}

/**
 * Called on every exit of performQuickEvaluateExpression; the exists check keeps it from touching
 * a popup that is already gone, and only popups without a variable are closed.
 */
internal suspend fun EvaluateExpressionPopupEntity.completeAndCloseIfNeeded() {
  val popup = this
  change {
    if (popup.exists()) {
      popup[EvaluateExpressionPopupEntity.completeAttr] = true
      if (popup.debugVariableEntity == null)
        popup.close()
    }
  }
}
