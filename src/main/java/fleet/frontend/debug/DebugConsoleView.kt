/*
 * Provides the debugger console view: it registers the view type, an action that opens it on a
 * given session, and two workers, and keeps one notebook per debug session in the entity database.
 * Each notebook holds a prompt document bound to the active stack frame, plus notes that pair an
 * evaluated expression with its output text and result variable. onNoteInput evaluates a note
 * against the session's suspension and stores the result, and appendTextToRunningNoteEntity
 * streams output text into the latest note. The rendering functions read these entities to draw
 * the notebook list, evaluation trees and a per-notebook menu of run and debug actions. All shared
 * state is changed inside change transactions, so an active frame must be set before a frame-bound
 * prompt or note can be created.
 */
package fleet.frontend.debug

import andel.editor.CaretPosition
import andel.intervals.AnchorStorage
import andel.text.Text
import andel.text.charSequence
import andel.text.insertOperation

import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.exists

import fleet.api.SourcePosition
import fleet.api.codeinsight.DebugProtocolIcons
import fleet.api.workspace.DocumentLocation
import fleet.common.debug.ChildrenSyncState
import fleet.common.debug.DebugConsoleDocumentEntity
import fleet.common.debug.DebugEntity
import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.DebugStackFrameEntity
import fleet.common.debug.DebugVariableEntity
import fleet.common.debug.DebugVariableEntityPointer
import fleet.common.debug.debugConsoleMediaType
import fleet.common.debug.suspension
import fleet.common.debug.v2.AdhocDebugSessionEntity
import fleet.common.debug.v2.DebugSessionParentEntity
import fleet.common.debug.v2.LaunchStepEntityWrapper
import fleet.common.debug.v2.RunNodeEntityWrapper
import fleet.common.document.DocumentEntity
import fleet.common.document.DocumentFileEntity
import fleet.common.document.createCodeProfileEntity
import fleet.common.document.createEmptyEditLog
import fleet.common.document.createScratch
import fleet.common.document.location
import fleet.common.run.api.getProcessInfoEntity
import fleet.common.run.api.isRunning
import fleet.common.util.fileAddress
import fleet.compose.theme.LocalTheme
import fleet.compose.theme.ThemeKey
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.LocalPluginScope
import fleet.frontend.actions.actions
import fleet.frontend.editor.createEditor
import fleet.frontend.icons.IconKeys
import fleet.frontend.lang.asCodeFragment
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.lastFocusedView
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.layout.window
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.ViewTypeEntity
import fleet.frontend.navigation.navigate
import fleet.frontend.navigation.viewType
import fleet.frontend.run.api.runStatusIcon
import fleet.frontend.ui.db.dbCell
import fleet.frontend.ui.db.durableState
import fleet.frontend.ui.triggers.DebugActionIds
import fleet.frontend.ui.triggers.RunActionId
import fleet.kernel.change
import fleet.kernel.deprecatedUid
import fleet.kernel.launchOnEachEntity
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.worker
import fleet.kernel.rete.each
import fleet.kernel.rete.launchOnEach
import fleet.kernel.rete.mapNotNull
import fleet.kernel.saga
import fleet.kernel.shared
import fleet.kernel.waitForNotNull
import fleet.navigation.common.api.ViewTypeId
import fleet.protocol.debug.DebugDocumentInfo
import fleet.protocol.debug.DebugExpressionId
import fleet.protocol.debug.DebugVariable
import fleet.protocol.debug.DebugVariableId
import fleet.protocol.debug.DebugVariablePresentation
import fleet.protocol.debug.EvaluationMode
import fleet.protocol.debug.TextFragments
import fleet.protocol.debug.withDebugDocumentInfo
import fleet.rpc.core.retry
import fleet.util.UID
import fleet.util.logging.KLogger

import kotlin.time.Duration

import kotlinx.collections.immutable.persistentHashSetOf
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.serialization.builtins.serializer

import noria.NoriaContext
import noria.StateCell
import noria.memo
import noria.model.ActionContext
import noria.model.Trigger
import noria.model.buildAction
import noria.model.performAction
import noria.ui.components.triggerToShortcut
import noria.ui.components.list.ListState
import noria.ui.components.list.ListViewOptions
import noria.ui.components.list.SpeedSearchOptions
import noria.ui.components.list.defaultListItemSpacing
import noria.ui.components.list.listModel
import noria.ui.components.list.listView
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeViewOptions
import noria.ui.components.tree.treeModel
import noria.ui.core.ScrollState
import noria.ui.core.boundary
import noria.ui.events.HandlerScope

/**
 * Built on first access through the lazy delegate.
 */
private val logger: KLogger by lazy(DebugConsoleViewLoggerClosure2)

/**
 * Used as the title of the placeholder shown when no notebook exists.
 */
internal const val DebuggerConsoleName: String = "Debugger Console"

// region Debug Console View Type

private val DebuggerConsoleViewTypeId = ViewTypeId<Unit>("debugger-console")

/**
 * The view type takes a Unit parameter, so at most one kind of console view is addressed, with no
 * per-view arguments.
 */
fun ContributionScope.registerDebugConsole() {
  viewType(DebuggerConsoleViewTypeId, Unit.serializer(), DebugConsoleViewRegisterDebugConsoleClosure)
  actions(buildAction(DebugActionIds.JumpToDebugConsole.id, "Go to Debugger Console") {
    val session = required(InternalDebugDataKeys.session)
    callback {
      // The session entity is read synchronously in the callback, before the coroutine starts.
      val sessionEntity = getValue(session)
      coroutineScope.launch {
        // Navigation runs first so the console view exists and is last focused when
        // selectNotebookInDebugConsole looks it up.
        navigate(DebuggerConsoleViewTypeId, Unit, ShowOpts(activate = true, requestFocus = true))
        selectNotebookInDebugConsole(sessionEntity)
      }
    }
  })
  // Starts one coroutine for each DebugConsoleEntity.
  worker("create debug console notebooks") {
    launchOnEachEntity(DebugConsoleEntity, DebugConsoleViewRegisterDebugConsoleClosure2x1())
  }
  worker("append console output to notes") {
    // Only notebooks for which the mapping yields a non-null value get a launched coroutine.
    mapNotNull(each(NotebookEntity), DebugConsoleViewRegisterDebugConsoleClosure3x1).launchOnEach(DebugConsoleViewRegisterDebugConsoleClosure3x2())
  }
}

/**
 * Sets the new active frame and, when that frame has a source position, replaces the prompt
 * document with one bound to that frame, all in one transaction. Without a position, only the
 * frame changes and the old prompt stays.
 */
internal suspend fun NotebookEntity.onActiveDebugFrameUpdated(
  newActiveFrame: ActiveDebugFrameEntity,
  debugSessionEntity: DebugSessionEntity,
) {
  change {
    set(this@onActiveDebugFrameUpdated, NotebookEntity.activeFrameAttr, newActiveFrame)
    // Captured before the new prompt is set, because promptDocument reads the current attribute
    // and would then return the new document.
    val oldPromptDocument = promptDocument
    newActiveFrame.activeFrame.position?.let { position ->
      val debugDocumentInfo = DebugDocumentInfo(
        debugSessionId = debugSessionEntity.debugSessionId,
        stackFrameId = newActiveFrame.activeFrame.debugStackFrameId,
        expressionId = DebugExpressionId(UID.random()),
        evaluationMode = EvaluationMode.CODE_FRAGMENT
      )
      // The old prompt's text seeds the new one, so a half-typed expression survives a frame
      // switch. If no document can be made, the attribute is set to null and getPromptDocument
      // falls back to the scratch document.
      createImaginaryDocumentAndEditor(
        position, debugDocumentInfo, debugSessionEntity, promptDocument?.text ?: Text.fromString("")
      ).also {
        set(this@onActiveDebugFrameUpdated, NotebookEntity.promptDocumentAttr, it)
      }
      // Deleted only after its text has been copied into the replacement.
      oldPromptDocument?.let { delete(it) }
    }
  }
}

/**
 * The scratch document is created with the notebook in getOrCreateDebugNotebook, so this never
 * lacks a document while that attribute is set.
 */
internal fun NotebookEntity.getPromptDocument(): DocumentEntity = promptDocument ?: promptScratchDocument.document

/**
 * Appends text to the notebook's last note. If there is none, it suspends until an active frame
 * appears and creates an output-only note for it. The creation and the append are two separate
 * transactions.
 */
internal suspend fun NotebookEntity.appendTextToRunningNoteEntity(text: String) {
  val lastNote = lastNote ?: waitForNotNull { activeFrame }.let { frameEntity ->
    val position = frameEntity.activeFrame.position ?: return
    change {
      val newNoteEntity = createNewNoteEntity(
        frameEntity.activeFrame,
        position,
        frameEntity.key.second,
        "",
        this@appendTextToRunningNoteEntity,
        frameEntity.key.second
      )
      set(newNoteEntity, NoteEntity.isInputHiddenAttr, true)
      set(this@appendTextToRunningNoteEntity, NotebookEntity.lastNoteAttr, newNoteEntity)
      newNoteEntity
    }
  }
  change {
    set(lastNote, NoteEntity.textAttr, lastNote.text.let {
      // Inserting at the current char count appends. For example, text "ab" plus "c" inserts at
      // offset 2 and gives "abc".
      val view = it.mutableView()
      view.edit(it.view().insertOperation(it.charCount.toInt(), text))
      view.text()
    })
  }
}

// endregion

// region Debug Console Notebook Entity

internal suspend fun DebugConsoleEntity.getOrCreateDebugNotebook(session: DebugSessionEntity): DebugConsoleNotebookEntity? {
  // Returns null for sessions without a notebook id, such as ad hoc sessions. An existing notebook
  // with the same id is reused and rebound to the new session, so restarting the same task keeps
  // its history. Otherwise a notebook is created with an empty scratch prompt.
  return change {
    session.debugConsoleNotebookId?.let { id ->
      entity(DebugConsoleNotebookEntity.notebookIdAttr, id)?.also {
        set(it.notebook, NotebookEntity.sessionEntityAttr, session)
      } ?: new(DebugConsoleNotebookEntity) {
        it.set(DebugConsoleNotebookEntity.notebookIdAttr, id)
        it.set(DebugConsoleNotebookEntity.parentAttr, this@getOrCreateDebugNotebook)
        it.set(
          DebugConsoleNotebookEntity.notebookAttr,
          new(NotebookEntity) { notebook ->
            notebook.set(NotebookEntity.sessionEntityAttr, session)
            notebook.set(
              NotebookEntity.promptScratchDocumentAttr,
              createScratch(content = "", mode = "debugger_note")
            )
          }
        )
      }
    }
  }
}

/**
 * Looks up only and never creates. It returns null when the session entity no longer exists.
 */
internal fun DebugSessionEntity.findDebugNotebook(): DebugConsoleNotebookEntity? {
  if (!exists()) return null
  return debugConsoleNotebookId?.let { notebookId ->
    entity(DebugConsoleNotebookEntity.notebookIdAttr, notebookId)
  }
}

/**
 * The id combines the session title with the task identifier or working directory. When process
 * info is missing, the second part is the text "null", so such sessions with equal titles share
 * one id.
 */
private val DebugSessionEntity.debugConsoleNotebookId: DebugConsoleNotebookId?
  get() = when (val parent = this.parent) {
    is LaunchStepEntityWrapper -> DebugConsoleNotebookId(title, parent.launchStepEntity.taskIdentifier.toString())
    is RunNodeEntityWrapper -> DebugConsoleNotebookId(title, parent.runNodeEntity.getProcessInfoEntity()?.workingDirectory.toString())
    is AdhocDebugSessionEntity -> null
  }

// endregion

// region Debug Console View

@Composable
internal fun NoriaContext.renderDebugConsoleView(debugConsoleEntity: DebugConsoleEntity) {
  // When there are no notebooks, a placeholder is rendered instead of the list.
  val debugNotebooks: List<DebugConsoleNotebookEntity> = memo(DebugConsoleViewRenderDebugConsoleViewDebugNotebooksClosure)
  if (debugNotebooks.isEmpty()) {
    renderEmptyDebugView(iconKey = IconKeys.terminal, title = DebuggerConsoleName)
    return
  }
  Row(
    modifier = Modifier.background(theme[ThemeKeys.islandBackground]),
    content = DebugConsoleViewRenderDebugConsoleViewClosure(debugConsoleEntity, debugNotebooks)
  )
}

/**
 * If a debug view exists in the last focused window, its selected session decides the result, and
 * that result is null when no notebook matches. The first notebook is chosen only when no such
 * view is found.
 */
internal fun findNotebookToSelect(debugNotebooks: Iterable<DebugConsoleNotebookEntity>): DebugConsoleNotebookEntity? {
  // Prefer the notebook of the session selected in the debug view of the last focused window.
  ViewTypeEntity.byId(DebugViewTypeId)
    ?.let { entities(ViewEntity.viewTypeAttr, it) }
    ?.filter { it.window() == lastFocusedWindow() }
    ?.firstNotNullOfOrNull { it.userEntity as? DebugViewEntity }
    ?.let { debugViewEntity ->
      val selectedProcessInDebugView = debugViewEntity.selectedSession
      return debugNotebooks.firstOrNull {
        it.notebook.sessionEntity == selectedProcessInDebugView
      }
    }
  return debugNotebooks.firstOrNull()
}

@Composable
fun NoriaContext.renderProcessNotebook(notebookEntity: NotebookEntity) {
  // A missing session is only logged. Rendering still goes ahead with a null session.
  val sessionEntity = notebookEntity.sessionEntity
  if (sessionEntity == null) {
    logger.trace { "No session for debug notebook: ${notebookEntity.eid}" }
  }
  logger.trace { "Redraw notebook '${notebookEntity.eid}' for debugSession(${sessionEntity?.title}, uid=${sessionEntity?.deprecatedUid()})" }
  // reverseLayout stacks the children from the bottom up.
  Column(modifier = Modifier.fillMaxWidth(), reverseLayout = true) {
    Box(
      modifier = Modifier.focusGroup(),
      propagateMinConstraints = true,
      content = DebugConsoleViewRenderProcessNotebookClosure3x1(notebookEntity, sessionEntity)
    )
  }
}

@Composable
internal fun ColumnScope.renderEvaluationOutputFn(noteEntity: NoteEntity, onEvaluateClick: (HandlerScope).() -> Unit) {
  val debugVariablePointerEntity = noteEntity.debugVariablePointer
  // The parent notebook's variable filter may hide the variable. With no filter set, the variable
  // is kept.
  val variableTreeItem = debugVariablePointerEntity
    ?.takeIf { noteEntity.parent.variableFilter?.invoke(it) ?: true }
    ?.toTreeItem(onEvaluateClick)
  // A text item is made only when the note has output text.
  val textTreeItem = if (noteEntity.text.charCount != 0.toLong()) {
    val textFragment = noteEntity.text.view().charSequence()
    // One trailing newline is trimmed. For example, "42\n" with toChar 3 gives end 2 and the text
    // "42".
    val end = textFragment.toChar - (if (noteEntity.text.view().charSequence().endsWith("\n")) 1 else 0)
    val text = textFragment.text(0, end)
    // Keys come from the note's entity id with a "#text" suffix, so they stay unique across notes.
    TreeItem(
      "${noteEntity.eid}#text",
      Unit,
      "${noteEntity.eid}#text",
      false,
      searchText = text,
      itemRenderer = DebugConsoleViewRenderEvaluationOutputFnTextTreeItemClosure(text),
    )
  }
  else null
  // Expansion and selection state is stored per note, so it survives re-rendering.
  val treeStateCell = durableState(noteEntity, "debug note tree state", DebugConsoleViewRenderEvaluationOutputFnTreeStateCellClosure)
  val actionContext = ActionContext()
  val rootTreeItem = if (variableTreeItem != null && textTreeItem == null) {
    // If we have only variable with no output, make a root item a plain variable item.
    variableTreeItem.also { it.expandIfNeeded(treeStateCell, actionContext) }
  }
  else {
    // Add a root element for the logical grouping of children.
    TreeItem(
      "root",
      Unit,
      "root",
      true,
      expanded = true,
      selectable = false,
      childItems = DebugConsoleViewRenderEvaluationOutputFnRootTreeItemClosure2(textTreeItem, variableTreeItem),
      itemRenderer = DebugConsoleViewRenderEvaluationOutputFnRootTreeItemClosure3,
    )
  }

  val treeModel = treeModel(
    rootTreeItem,
    TreeViewOptions(speedSearchOptions = SpeedSearchOptions.Default(), itemSpacing = defaultListItemSpacing()),
    treeStateCell,
    DebugConsoleViewRenderEvaluationOutputFnTreeModelClosure,
    onConfirm = onConfirmDebugVariableTree(LocalPluginScope.current),
  )

  // The patched theme is memoized on the variable pointer.
  val patchedTheme = memo(DebugConsoleViewRenderEvaluationOutputFnPatchedThemeClosure(debugVariablePointerEntity))
  CompositionLocalProvider(LocalTheme provides patchedTheme, content = DebugConsoleViewRenderEvaluationOutputFnClosure(treeModel))

  debugVariablePointerEntity?.let {
    outputFooter(it, onEvaluateClick)
  }
}

/**
 * Shows only the value part of a presentation. For example, fragments ["x", " = ", "5"] with name
 * "x" and separator " = " give from 2 and leave ["5"]. The separator is dropped only at the
 * position right after any stripped name. It returns null when the remaining value, the type and
 * the hint are empty and the presentation has no children.
 */
private fun DebugVariableEntityPointer.toTreeItem(onEvaluateClick: (HandlerScope).() -> Unit): TreeItem<Any>? {
  val presentation = presentation
  // Strip the leading name and separator fragments so that only the value remains.
  val valueFragments = presentation.textFragments.fragments.run {
    var from = 0
    if (presentation.name == firstOrNull()?.text) from++
    if (presentation.separator != null && presentation.separator == getOrNull(from)?.text) from++
    subList(from, size)
  }
  val presentationWithoutNameAndSeparator = presentation.copy(textFragments = TextFragments(valueFragments))
  if (!presentationWithoutNameAndSeparator.value.isNullOrEmpty() ||
      !presentationWithoutNameAndSeparator.variableType.isNullOrEmpty() ||
      presentation.hasChildren || !presentation.hint.isNullOrEmpty()) {
    return toTreeItem(customValuePresentation = presentationWithoutNameAndSeparator) {
      // Children of this item are never fetched. A single placeholder item offering re-evaluation
      // takes their place.
      listOf(unavailableDetachedDebugChildrenItem(onEvaluateClick))
    }
  }

  return null
}

@Composable
private fun NoriaContext.outputFooter(variablePointerEntity: DebugVariableEntityPointer, onEvaluateClick: (HandlerScope).() -> Unit) {
  // Renders the elapsed evaluation time of the result next to a control that calls
  // onEvaluateClick.
  val elapsedTimeMs = variablePointerEntity.elapsedTimeMs
  boundary {
    Row(content = DebugConsoleViewOutputFooterClosure1x1(elapsedTimeMs, onEvaluateClick))
  }
}

/**
 * Only an exactly zero duration, whose string is "0s", becomes "<1ms". Other sub-millisecond
 * values keep their own form, such as "500us".
 */
internal fun Duration.asString(): String {
  val presentation = toString()
  return if (presentation == "0s") "<1ms" else presentation
}

// endregion

// region Note Input

internal fun HandlerScope.onNoteInput(
  pluginScope: PluginScope,
  notebookEntity: NotebookEntity,
  note: NoteEntity? = null,
  noteInputState: StateCell<NoteInputState>,
  scrollState: MutableState<ScrollState>? = null,
  expression: String,
) {
  // An active frame is required. Without one, the input state is updated and nothing is evaluated.
  val debugFrameEntity = notebookEntity.activeFrame ?: run {
    logger.warn { "Can not evaluate expression: no active frame." }
    noteInputState.update(DebugConsoleViewOnNoteInputClosure2)
    return
  }
  // A session in the action context takes priority over the one stored in the frame's key.
  val session = actionContext.get(InternalDebugDataKeys.session) ?: debugFrameEntity.key.second

  // Evaluation needs the session to be suspended.
  val suspension = session.suspension ?: run {
    logger.warn { "Can not evaluate expression: no suspension." }
    noteInputState.update(DebugConsoleViewOnNoteInputClosure4)
    return
  }

  // The frame is captured here, so a later frame switch does not change which frame this
  // evaluation targets.
  val debugStackFrameEntity = debugFrameEntity.activeFrame

  pluginScope.saga(debugFrameEntity) {
    // The note is written in its own transaction before evaluation, so it exists even when the
    // evaluation returns nothing.
    val noteEntity = change(
      DebugConsoleViewOnNoteInputNoteEntityClosure5x1(note, notebookEntity, debugStackFrameEntity, session, expression)
    )

    // evaluate result
    val result = retry(DebugConsoleViewOnNoteInputEvaluateResultClosure5x1(suspension, debugStackFrameEntity, expression)) ?: run {
      logger.warn { "Can not evaluate text: rpc service is not ready." }
      noteInputState.update(DebugConsoleViewOnNoteInputClosure5x2)
      return@saga
    }

    // The result is stored in a separate transaction after the call returns, and the input state
    // is updated only afterwards.
    change(
      DebugConsoleViewOnNoteInputClosure5x3(result, expression, debugStackFrameEntity, noteEntity, notebookEntity, pluginScope, scrollState)
    )
    noteInputState.update(DebugConsoleViewOnNoteInputClosure5x4)
  }
}

/**
 * Builds a variable entity that displays a fixed name and value with the watch icon and a ": "
 * separator. Its id is random, so repeated calls never collide. For errors, the sync state is
 * FetchFailed and carries the value as its message. Otherwise it is Fetched.
 */
internal fun ChangeScope.createDebugVariableEntityWithText(
  name: String,
  value: String,
  isError: Boolean,
  debugStackFrameEntity: DebugStackFrameEntity,
): DebugVariableEntity {
  val variable = DebugVariable(
    DebugVariableId(UID.random()),
    0,
    null,
    DebugVariablePresentation(
      name, value, null,
      DebugProtocolIcons.watch,
      ": ",
      false
    )
  )
  return DebugVariableEntity(debugStackFrameEntity, variable, debugStackFrameEntity).also {
    set(it, DebugEntity.childrenSyncStateAttr, if (isError) ChildrenSyncState.FetchFailed(value) else ChildrenSyncState.Fetched)
  }
}

/**
 * Creates a note with an empty output text and no result variable. Its document is seeded with the
 * expression and may be null when no document can be made for the position. The ids in the
 * document info come from session, while the document is linked to debugSessionEntity.
 */
internal fun ChangeScope.createNewNoteEntity(
  activeFrame: DebugStackFrameEntity,
  position: SourcePosition,
  session: DebugSessionEntity,
  expression: String,
  notebookEntity: NotebookEntity,
  debugSessionEntity: DebugSessionEntity
): NoteEntity {
  // The timestamp is in epoch milliseconds.
  val timestamp = Clock.System.now().toEpochMilliseconds()
  val document = createImaginaryDocumentAndEditor(
    position,
    DebugDocumentInfo(
      debugSessionId = session.debugSessionId,
      stackFrameId = activeFrame.debugStackFrameId,
      expressionId = DebugExpressionId(UID.random()),
      evaluationMode = EvaluationMode.CODE_FRAGMENT,
    ),
    debugSessionEntity,
    Text.fromString(expression)
  )
  return new(NoteEntity) {
    it.set(NoteEntity.timestampAttr, timestamp)
    it.set(NoteEntity.parentAttr, notebookEntity)
    it.set(NoteEntity.documentAttr, document)
    it.set(NoteEntity.isInputHiddenAttr, false)
    it.set(NoteEntity.textAttr, Text.fromString(""))
    it.set(NoteEntity.debugVariablePointerAttr, null)
  }
}

/**
 * Returns null unless a document for the file at the position already exists and has a location.
 * Otherwise it creates a writable document with the given text, links its uid to the session,
 * wraps it in a code profile for the file's location as a code fragment, and opens an editor on
 * it.
 */
private fun ChangeScope.createImaginaryDocumentAndEditor(
  position: SourcePosition,
  debugInfo: DebugDocumentInfo,
  debugSessionEntity: DebugSessionEntity,
  text: Text
): DocumentEntity? {
  val oldDocument = position.fileAddress?.let { address ->
    entity(DocumentFileEntity.fileAddressAttr, address)?.document
  }
  if (oldDocument != null) {
    val oldLocation = oldDocument.location
    if (oldLocation != null) {
      // The location keeps the file's address but carries the debug info, so analysis of the
      // fragment is tied to that frame and expression.
      val documentLocation = DocumentLocation(oldLocation.fileAddress, true)
        .withDebugDocumentInfo(debugInfo)
        .asCodeFragment()
      // The block's last expression, the code profile, is its result.
      val codeProfileEntity = shared {
        val doc = new(DocumentEntity) {
          it.set(DocumentEntity.textAttr, text)
          it.set(DocumentEntity.writableAttr, true)
          it.set(DocumentEntity.editLogAttr, createEmptyEditLog())
          it.set(DocumentEntity.sharedAnchorStorageAttr, AnchorStorage.empty())
        }
        new(DebugConsoleDocumentEntity) {
          it.set(DebugConsoleDocumentEntity.documentIdAttr, doc.uid)
          it.set(DebugConsoleDocumentEntity.debugSessionEntityAttr, debugSessionEntity)
        }
        createCodeProfileEntity(doc, documentLocation, debugConsoleMediaType)
      }
      val document = codeProfileEntity.document
      // The caret starts at the end, so typing continues after any seeded text.
      createEditor(document, listOf(CaretPosition(document.text.charCount)))
      return document
    }
  }
  return null
}

/**
 * Unlike onActiveDebugFrameUpdated, this deletes the old prompt first and starts the new one
 * empty, so typed text is not carried over.
 */
internal fun ChangeScope.updatePromptDocument(notebookEntity: NotebookEntity, position: SourcePosition, session: DebugSessionEntity, activeFrame: DebugStackFrameEntity) {
  notebookEntity.promptDocument?.let {
    delete(it)
  }
  notebookEntity.let {
    val newPromptDocument = createImaginaryDocumentAndEditor(
      position,
      DebugDocumentInfo(
        debugSessionId = session.debugSessionId,
        stackFrameId = activeFrame.debugStackFrameId,
        expressionId = DebugExpressionId(UID.random()),
        evaluationMode = EvaluationMode.CODE_FRAGMENT
      ),
      session,
      Text.fromString("")
    )
    set(it, NotebookEntity.promptDocumentAttr, newPromptDocument)
  }
}

// endregion

// region Notebooks List View

@Composable
internal fun NoriaContext.notebooksListState(debugConsoleEntity: DebugConsoleEntity, debugNotebooks: List<DebugConsoleNotebookEntity>): StateCell<ListState> {
  // The list state is written back only while the console entity still exists, so nothing is
  // written for a deleted view.
  return dbCell(DebugConsoleViewNotebooksListStateClosure(debugConsoleEntity, debugNotebooks)) { listState ->
    if (debugConsoleEntity.exists()) {
      set(debugConsoleEntity, DebugConsoleEntity.listStateAttr, listState)
    }
  }
}

@Composable
internal fun NoriaContext.notebooksListView(
  notebookEntities: List<DebugConsoleNotebookEntity>,
  listState: StateCell<ListState>,
) {
  val scope = LocalPluginScope.current
  // suppressFillerItem keeps the list from adding an extra filler row.
  val options = ListViewOptions(
    itemSpacing = defaultListItemSpacing(),
    suppressFillerItem = true
  )
  val notebooksListModel = listModel(
    notebookEntities,
    listState = listState,
    options = options,
    onConfirm = DebugConsoleViewNotebooksListViewNotebooksListModelClosure(scope),
    itemRenderer = DebugConsoleViewNotebooksListViewNotebooksListModelClosure2,
  )
  listView(notebooksListModel, requestFocus = true)
}

@Composable
internal fun NoriaContext.getNotebookMenuItems(
  debugNotebook: DebugConsoleNotebookEntity
): List<MenuItem> {
  // Returns no items for a notebook without a session.
  val session = debugNotebook.notebook.sessionEntity ?: return emptyList()
  // A deleted session counts as not suspended, which turns on Pause and turns off Resume and the
  // step items.
  val isSessionSuspended = session.exists() && session.suspension != null
  return ArrayList<MenuItem>().apply {
    add(
      menuItem(
        name = "Rerun",
        trigger = RunActionId.Rerun.id,
        iconKey = IconKeys.restart,
        enabled = session.parent.canRerun,
        prepareActionContext = { session.parent.augment(this) }
      )
    )
    // Stop is offered only while the parent is running, and then it is always enabled.
    if (session.parent.status.isRunning) {
      add(
        menuItem(
          name = "Stop",
          trigger = DebugActionIds.Stop.id,
          iconKey = IconKeys.stop,
          enabled = true,
          prepareActionContext = { put(InternalDebugDataKeys.session, session) }
        )
      )
    }
    add(
      menuItem(
        name = "Resume",
        trigger = DebugActionIds.Resume.id,
        iconKey = IconKeys.resume,
        enabled = isSessionSuspended,
        prepareActionContext = { put(InternalDebugDataKeys.session, session) },
      )
    )
    add(
      menuItem(
        name = "Pause",
        trigger = DebugActionIds.Pause.id,
        iconKey = IconKeys.pause,
        enabled = !isSessionSuspended,
        prepareActionContext = { put(InternalDebugDataKeys.session, session) },
      )
    )
    add(
      menuItem(
        name = "Step Over",
        trigger = DebugActionIds.StepOver.id,
        iconKey = IconKeys.stepOver,
        enabled = isSessionSuspended,
        prepareActionContext = { put(InternalDebugDataKeys.session, session) },
      )
    )
    add(
      menuItem(
        name = "Step Into",
        trigger = DebugActionIds.StepInto.id,
        iconKey = IconKeys.arrowDown,
        enabled = isSessionSuspended,
        prepareActionContext = { put(InternalDebugDataKeys.session, session) },
      )
    )
    add(
      menuItem(
        name = "Step Out",
        trigger = DebugActionIds.StepOut.id,
        iconKey = IconKeys.arrowUp,
        enabled = isSessionSuspended,
        prepareActionContext = { put(InternalDebugDataKeys.session, session) },
      )
    )
  }
}

@Composable
private fun NoriaContext.menuItem(
  name: String, trigger: Trigger,
  iconKey: ThemeKey<String>,
  enabled: Boolean, prepareActionContext: ActionContext.() -> ActionContext,
): MenuItem.Action {
  // Each call looks the shortcut up again from the trigger.
  val shortcut = triggerToShortcut(trigger)
  return MenuItem.Action(
    name = name,
    actionEnabled = enabled,
    shortcut = shortcut,
    perform = { it.prepareActionContext().performAction(trigger) },
    iconKey = iconKey,
  )
}

/**
 * Moves the console's cursor and selection to the notebook of the given session. It does nothing
 * when no console view was focused, when the current cursor is not a notebook, or when no notebook
 * of that console belongs to the session.
 */
suspend fun selectNotebookInDebugConsole(sessionEntity: DebugSessionEntity) {
  val debugConsoleEntity = lastFocusedView(DebuggerConsoleViewTypeId)?.userEntity as? DebugConsoleEntity ?: return
  change {
    val prevCursor = debugConsoleEntity.listState.cursorKey as? DebugConsoleNotebookEntity ?: return@change
    if (prevCursor.notebook.sessionEntity == sessionEntity) {
      return@change // is already selected
    }
    // When several notebooks match, the first one found is used.
    val newSelectedNotebook = entities(DebugConsoleNotebookEntity.parentAttr, debugConsoleEntity).firstOrNull {
      it.notebook.sessionEntity == sessionEntity
    } ?: return@change

    set(debugConsoleEntity, DebugConsoleEntity.listStateAttr, debugConsoleEntity.listState.copy(cursorKey = newSelectedNotebook,
                                                                                                 selection = persistentHashSetOf(newSelectedNotebook)))
  }
}

// endregion

internal val DebugSessionParentEntity.runStatusIcon: ThemeKey<String>
  get() = when (val parent = this) {
    is LaunchStepEntityWrapper -> runStatusIcon(parent.launchStepEntity.status)
    is RunNodeEntityWrapper -> runStatusIcon(parent.runNodeEntity)
    is AdhocDebugSessionEntity -> IconKeys.Process.processRunning
  }
