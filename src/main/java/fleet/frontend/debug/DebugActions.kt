/*
 * Registers the debugger's editor hover handling, quick-evaluate, breakpoint and session-command
 * actions, plus the evaluate-expression popup renderer, and holds the helpers those actions use.
 * Session commands built by debugAction pick a session from the action context, or else the first
 * existing session, and hand the performer to the debug plugin scope to run asynchronously. Editor
 * hover goes on only while Alt alone is held: it looks up expression info at the hovered offset
 * and writes a single Eval-kind link interval into the editor layout. Null hover data or a failed
 * lookup clears that markup, while a hover without Alt-only modifiers changes nothing.
 */
package fleet.frontend.debug

import andel.intervals.Interval
import andel.intervals.Intervals
import andel.operation.captureOffset
import andel.text.line

import androidx.compose.ui.input.pointer.PointerKeyboardModifiers
import androidx.compose.ui.input.pointer.isAltGraphPressed
import androidx.compose.ui.input.pointer.isAltPressed
import androidx.compose.ui.input.pointer.isCtrlPressed
import androidx.compose.ui.input.pointer.isFunctionPressed
import androidx.compose.ui.input.pointer.isMetaPressed
import androidx.compose.ui.input.pointer.isShiftPressed
import androidx.compose.ui.input.pointer.isSymPressed

import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.exists

import fleet.common.debug.DebugBreakpointEntity
import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.getSuspension
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.common.document.SharedAnchor
import fleet.common.document.asDocument
import fleet.common.document.getDocumentFileEntity
import fleet.common.document.getLine
import fleet.frontend.editorPopupRenderer
import fleet.frontend.actions.actions
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.getLayout
import fleet.frontend.editor.hoverHandler
import fleet.frontend.editor.hyperlinkSelector
import fleet.frontend.layout.lastFocusedView
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.layout.window
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.ViewTypeEntity
import fleet.frontend.ui.gotoPanel.showGotoProviderAction
import fleet.frontend.ui.triggers.DebugActionIds
import fleet.kernel.change
import fleet.kernel.withEntities
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.findPluginScope
import fleet.protocol.debug.DebugSessionCommand
import fleet.protocol.debug.DebugStackId
import fleet.protocol.debug.FleetBreakpoint
import fleet.protocol.debug.createLineBreakpoint
import fleet.rpc.core.retry
import fleet.util.incrementAndGet

import kotlinx.coroutines.channels.SendChannel

import noria.model.Action
import noria.model.ActionId
import noria.model.ActionPresentation
import noria.model.Propagate
import noria.model.buildAction
import noria.model.components.editor.HoverableKind
import noria.model.components.editor.MarkupData
import noria.model.components.editor.editorScheme
import noria.ui.components.editor.EditorHoverData

/**
 * Hover support is installed first, then the actions, and the popup renderer last.
 */
fun ContributionScope.installDebugActions() {
  hoverHandler(DebugActionsInstallDebugActionsClosure)
  hyperlinkSelector(DebugActionsInstallDebugActionsClosure2)

  actions {
    action(
      ActionId("debug/quick-evaluate-expression"),
      "Quick Evaluate Expression",
      DebugActionsInstallDebugActionsClosure3x1,
    )

    // Shares its display name with the action above and differs only by id and by a closure built
    // from this scope.
    action(
      ActionId("debug/quick-evaluate-expression-with-click"),
      "Quick Evaluate Expression",
      DebugActionsInstallDebugActionsClosure3x2(this@installDebugActions),
    )
  }

  // Collected into one array so they can all be registered with the single spread call below.
  val debugActions = arrayOf(
    toggleDebugBreakpointAction(),
    toggleDebugBreakpointEnabledAction(),
    deleteBreakpointAction(),
    openDebugBreakpointSettingsAction(),


    // debug session commands

    debugAction(DebugActionIds.Resume.id, "Resume", DebugActionsInstallDebugActionsClosure4),
    debugAction(DebugActionIds.Pause.id, "Pause", DebugActionsInstallDebugActionsClosure5),
    debugAction(DebugActionIds.Stop.id, "Stop", DebugActionsInstallDebugActionsClosure6),
    debugAction(DebugActionIds.StepOver.id, "Step Over", DebugActionsInstallDebugActionsClosure7),
    debugAction(DebugActionIds.StepInto.id, "Step Into", DebugActionsInstallDebugActionsClosure8),
    debugAction(DebugActionIds.ForceStepInto.id, "Force Step Into", DebugActionsInstallDebugActionsClosure9),
    debugAction(DebugActionIds.StepOut.id, "Step Out", DebugActionsInstallDebugActionsClosure10),

    showGotoProviderAction(DebugActionIds.AttachToProcess.id, "Attach to Process\u2026", listOf(AttachDebugToProcessGotoProvider.ID)),

    buildAction(DebugActionIds.DebugInContext.id, "Debug in Context", DebugActionsInstallDebugActionsClosure11)
  )

  actions(*debugActions)

  // Popups
  editorPopupRenderer(EvaluateExpressionPopupEntity, DebugActionsInstallDebugActionsClosure12)
}


fun toggleDebugBreakpointAction(): Action =
  buildAction(DebugActionIds.ToggleBreakpoint.id, "Toggle Breakpoint", DebugActionsToggleDebugBreakpointActionClosure)

/**
 * An explicit line number takes priority. Otherwise the caret offset is narrowed to Int and mapped
 * to the line that contains it.
 */
internal fun lineNumber(document: DocumentEntity, explicitLineNumber: Int?, caretOffset: Long) =
  if (explicitLineNumber != null) explicitLineNumber.line else document.text.view().lineAt(caretOffset.toInt())

fun toggleDebugBreakpointEnabledAction(): Action =
  buildAction(DebugActionIds.ToggleBreakpointEnabled.id, "Toggle Breakpoint", DebugActionsToggleDebugBreakpointEnabledActionClosure)

/**
 * Returns the label and whether the action will enable. With two breakpoints, one of them
 * disabled, this gives ("Enable Breakpoints", true). An empty list gives ("Disable Breakpoint",
 * false).
 */
fun toggleBreakpointsActionName(breakpointEntities: List<DebugBreakpointEntity>): Pair<String, Boolean> {
  // Only breakpoints that still exist are checked, but the plural suffix below counts every entry
  // in the list.
  val enabled = breakpointEntities.filter { it.exists() }.any() { ! it.debugBreakpoint.enabled }
  val prefix = if(enabled) { "Enable" } else { "Disable" }
  val suffix = if(breakpointEntities.size > 1) { "Breakpoints" } else { "Breakpoint" }
  return "$prefix $suffix" to enabled
}

fun deleteBreakpointAction(): Action =
  buildAction(DebugActionIds.DeleteBreakpoint.id, "Remove Breakpoint", DebugActionsDeleteBreakpointActionClosure)

fun openDebugBreakpointSettingsAction(): Action =
  buildAction(DebugActionIds.OpenBreakpointSettings.id, "Open Breakpoint Settings", DebugActionsOpenDebugBreakpointSettingsActionClosure)

/**
 * Finds the frame through an ActiveDebugFrameEntity keyed by the last focused debug view paired
 * with this session. It yields null when there is no focused view, no such entity, or no active
 * frame.
 */
internal fun DebugSessionEntity.getActiveDebugStackId(): DebugStackId? = run {
  val view = lastFocusedView(DebugViewTypeId)

  val activeFrame = if (view != null) {
    val activeDebugFrameEntity: ActiveDebugFrameEntity? = ActiveDebugFrameEntity.keyAttr.entity(view to this@getActiveDebugStackId)
    activeDebugFrameEntity?.activeFrame
  }
  else null

  activeFrame?.stack?.debugStackId
}

fun debugAction(
  identifier: ActionId,
  name: String,
  performer: (SendChannel<DebugSessionCommand>, DebugSessionEntity) -> Unit,
): Action = Action(
  identifier = identifier,
  presentation = ActionPresentation(name),
  actionRule = DebugActionsDebugActionClosure,
) { context ->
  val debugSessionEntity: DebugSessionEntity? = context get InternalDebugDataKeys.session

  // The session from the context wins. Without one, the first session found is used, and with no
  // sessions at all the action just stops.
  val session = debugSessionEntity ?: DebugSessionEntity.all().firstOrNull()
               ?: return@Action Propagate.STOP

  // The performer runs later in the plugin's change scope, so the action returns STOP without
  // waiting for the command to be sent.
  findPluginScope(DebugPlugin).changeAsync(DebugActionsDebugActionClosure2x1(session, performer))
  Propagate.STOP
}

/**
 * Yields null when the anchor's document has no file entity or that entity has no file address.
 */
internal fun createDebugLineBreakpoint(anchor: SharedAnchor): FleetBreakpoint? {
  val fileAddress = anchor.document.getDocumentFileEntity()?.fileAddress
  if (fileAddress != null) {
    return createLineBreakpoint(fileAddress, anchor.getLine().toInt())
  } else {
    return null
  }
}


/**
 * Called for each hover update. The updater receives the new interval list only after a successful
 * lookup.
 */
internal suspend fun performEditorHover(
  editor: EditorEntity,
  hoverData: EditorHoverData?,
  hoveredHyperlinkUpdater: (List<Interval<Long, MarkupData>>) -> Unit,
) {
  when (hoverData) {
    null -> {
      performEditorHoverCleanUp(editor)
      return
    }
    else -> {
      // Hovering without Alt alone returns early and leaves any existing Eval markup in place.
      if (!hoverData.keyboardModifiers.isOnlyAltPressed()) {
        return
      }
    }
  }

  withEntities(editor) {
    // The offset is captured against the editor's document before the retried lookup, which may
    // suspend.
    val capturedOffset = captureOffset(
                           editor
                             .document
                             .asDocument(),
                           hoverData.offset
                         )

    // A null result from the retried lookup falls through to the cleanup branch below.
    retry(DebugActionsPerformEditorHoverExpressionInfoClosure2x1(capturedOffset, editor))
      ?.let { expressionInfo ->
        val layout = editor.getLayout()
                       ?: return@withEntities

        // Each interval gets a fresh key from the layout's shared counter. It spans the
        // expression's range and carries the link style marked as Eval kind. If the editor has no
        // layout, nothing is written and nothing is cleared.
        val newInterval = Interval(
          key = incrementAndGet(EditorLayoutEntity.nextId),
          start = expressionInfo.range.start,
          end = expressionInfo.range.end,
          separation = false,
          pop = false,
          data = editorScheme.link.copy(hyperlinkKind = HoverableKind.Eval)
        )

        change(
          DebugActionsPerformEditorHoverClosure2x1(
            layout,
            listOf(newInterval),
            hoveredHyperlinkUpdater
          )
        )
      }
    ?: run {
      // Removes any earlier hover link when no expression is found at the offset.
      performEditorHoverCleanUp(editor)
    }
  }

}

/**
 * Looks only at debug views in the last focused window. It returns the first view whose user
 * entity is a DebugViewEntity with a selected session, or null if the view type is unknown or no
 * view matches.
 */
fun findSelectedDebugSession(): Pair<ViewEntity<*>, DebugSessionEntity>? =
  ViewTypeEntity.byId(DebugViewTypeId)
    ?.let { ViewEntity.viewTypeAttr.entities(it) }
    ?.filter { it.window == lastFocusedWindow() }
    ?.firstNotNullOfOrNull { debugView ->
      val debugViewEntity = debugView.userEntity as? DebugViewEntity
      val debugSessionEntity = debugViewEntity?.selectedSession
      debugSessionEntity?.let {
        debugView to debugSessionEntity
      }
    }

/**
 * Offers Eval hover only when at least one session is suspended and Alt is the only modifier held.
 */
internal fun evalHoverSelector(pointerKeyboardModifiers: PointerKeyboardModifiers): HoverableKind? {
  val anyDebugSession = DebugSessionEntity.all().any { it.getSuspension() != null }

  return when (anyDebugSession && pointerKeyboardModifiers.isOnlyAltPressed()) {
    true -> HoverableKind.Eval
    false -> null
  }
}

/**
 * AltGraph and every other modifier must be released, so AltGr input does not count as Alt.
 */
internal fun PointerKeyboardModifiers.isOnlyAltPressed(): Boolean =
      isAltPressed
      && !isAltGraphPressed
      && !isCtrlPressed
      && !isShiftPressed
      && !isMetaPressed
      && !isSymPressed
      && !isFunctionPressed

/**
 * Replaces the layout's markup intervals with an empty set inside a change. An editor without a
 * layout is left as it is.
 */
private suspend fun performEditorHoverCleanUp(editor: EditorEntity) {
  change {
    val layout = editor.getLayout() ?: return@change
    layout.set(EditorLayoutEntity.editorMarkupAttr,
      layout.editorMarkup.copy(Intervals.empty())
    )
  }
}
