/*
 * Builds the debugger's variables tree for the active stack frame. Its root holds the frame's
 * bound watches followed by its variables, and a watch with an editor is drawn as an inline text
 * input. VariablesView binds global watches to the frame, replays stored expansions, shares cursor
 * and expansions with followers, and exposes "Add Watch". Expanding a variable moves its children
 * state from NotFetched to Fetching, and children are listed only once that state is Fetched.
 * Context actions copy to the clipboard or ask the backend for a definition location. Saving an
 * edited watch either deletes it or hands its document over for syncing.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.exists

import fleet.common.debug.BoundDebugWatchEntity
import fleet.common.debug.ChildrenSyncState
import fleet.common.debug.DebugEntity
import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.DebugStackFrameEntity
import fleet.common.debug.DebugSuspensionEntity
import fleet.common.debug.DebugVariableEntity
import fleet.common.debug.DebugVariableEntityAction
import fleet.common.debug.DebugVariableEntityPointer
import fleet.common.debug.DebugWatchEntity
import fleet.common.debug.toPointer
import fleet.common.debug.watches
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.compose.foundation.autoFocus
import fleet.compose.foundation.onFocusLost
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.Link
import fleet.compose.theme.components.Text
import fleet.compose.theme.layout.outset
import fleet.compose.theme.theme
import fleet.frontend.LocalPluginScope
import fleet.frontend.actions.windowManager
import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.frontend.icons.icon
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.layout.show
import fleet.frontend.layout.window
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.navigate
import fleet.frontend.ui.components.actionButton
import fleet.frontend.ui.db.durableState
import fleet.frontend.ui.editor.editorData
import fleet.frontend.ui.editor.editorModel
import fleet.frontend.ui.editor.previewEditorSettings
import fleet.frontend.ui.editor.subscribeToDaemon
import fleet.frontend.ui.editor.toEditorSettingsKey
import fleet.frontend.ui.following.FollowingKey
import fleet.frontend.ui.following.TreeFollowingKey
import fleet.frontend.ui.following.followTree
import fleet.frontend.ui.triggers.DebugVarsActionIds
import fleet.kernel.change
import fleet.kernel.deprecatedUid
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.findPluginScope
import fleet.kernel.saga
import fleet.kernel.shared
import fleet.kernel.waitFor
import fleet.kernel.waitForNotNullWithTimeoutOrNull
import fleet.kernel.withEntities
import fleet.protocol.debug.DebugVariableAction
import fleet.protocol.debug.DebugVariablePresentation
import fleet.util.UID
import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers
import fleet.util.openmap.OpenMap
import fleet.util.openmap.plus

import kotlinx.coroutines.launch

import noria.ClosureContext
import noria.NoriaContext
import noria.StateCell
import noria.memo
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionId
import noria.model.CommonTrigger
import noria.model.PerformScope
import noria.model.Propagate
import noria.model.buildAction
import noria.model.components.TreePath
import noria.model.components.TreeState
import noria.onDestroy
import noria.readNonReactive
import noria.remember
import noria.sideEffect
import noria.ui.components.OnCellCancel
import noria.ui.components.OnCellConfirm
import noria.ui.components.TextInput
import noria.ui.components.TreeCellInnerTextInputStyle
import noria.ui.components.editor.CaretRenderers
import noria.ui.components.list.SpeedSearchOptions
import noria.ui.components.list.defaultListItemSpacing
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeItemDecoration
import noria.ui.components.tree.TreeItemOpts
import noria.ui.components.tree.TreeView
import noria.ui.components.tree.TreeViewOptions
import noria.ui.components.tree.defaultTreeItemDecorationModifier
import noria.ui.components.tree.treeModel
import noria.ui.core.ActionContextCollector
import noria.ui.core.actionContextCollector
import noria.ui.core.contextActions
import noria.ui.core.focusData
import noria.ui.events.HandlerScope
import noria.ui.withModifier
import noria.windowManagement.api.ClipboardEntry
import noria.windowManagement.extensions.TEXT
import noria.windowManagement.extensions.clipboard
import noria.windowManagement.extensions.setContent

internal object DebugVariablesView {
  /**
   * Used by the go-to-definition functions to log backend results at debug level.
   */
  val logger: KLogger = KLoggers.logger(DebugVariablesView::class)
}

val CopyDebugVariableName: ActionId = ActionId("debug/copy-debug-variable-name")

/**
 * Draws a watch row whose expression is edited in an inline editor backed by dbEditor. Confirming
 * always saves. Cancel, focus loss and leaving composition save only when this watch is the tool's
 * current editing watch. Every save goes through saveWatch, which deletes the watch when the text
 * is empty.
 */
@Composable
internal fun NoriaContext.editCellRenderer(
  treePath: TreePath,
  boundWatch: BoundDebugWatchEntity,
  editingState: BoundDebugWatchEntity?,
  dbEditor: EditorEntity,
  treeItemOpts: TreeItemOpts,
) {
  val document = dbEditor.document
  // True only for the watch stored as the tool view's editing watch. It gates the three implicit
  // save paths below.
  val enterTransitionFocusEntity = editingState == boundWatch
  // isToggleable is forced on. The icon and spacer are drawn only if the decoration hands back
  // options that are not toggleable.
  TreeItemDecoration(
    treePath,
    treeItemOpts.copy(isToggleable = true),
    { _, _ -> },
    defaultTreeItemDecorationModifier(),
  ) { _, opts, colors ->
    if (!opts.isToggleable) {
      // The icon lookup can return null, and then only the spacer is drawn.
      val iconKey = icon(boundWatch.valuePresentation.icon)
      if (iconKey != null) {
        Icon(iconKey, palette = colors.palette)
      }
      Spacer(Modifier.width(4.dp))
    }

    val scope = LocalPluginScope.current

    if (enterTransitionFocusEntity) {
      // When this row leaves composition, the editing watch's text is saved.
      onDestroy {
        saveWatch(scope, boundWatch, document)
      }
    }

    // Confirm saves for any watch, not only the editing one.
    val onConfirm: OnCellConfirm<Any?> = { _, _ ->
      saveWatch(scope, boundWatch, document)
    }
    val onCancel: OnCellCancel<Any?> = { _, _ ->
      // only the watch that owns the editing state keeps its text
      if (enterTransitionFocusEntity) {
        saveWatch(scope, boundWatch, document)
      }
    }
    val editorModel = editorModel(dbEditor, scope, true)
    val editorData = editorData(
      dbEditor,
      theme,
      previewEditorSettings + OpenMap {
        // These two overrides are added on top of the preview editor settings: no forced vertical
        // scrollbar and a vertical caret.
        this[EditorRenderingSettingsKeys.alwaysShowVerticalScrollbar.toEditorSettingsKey()] = false
        this[EditorRenderingSettingsKeys.caretShape.toEditorSettingsKey()] = CaretRenderers.Vertical
      },
    )
    subscribeToDaemon(dbEditor)
    val style = TreeCellInnerTextInputStyle()
    // Both paddings are resolved for a fixed left-to-right direction. The start padding is used as
    // the outset below and as the horizontal padding, and the vertical padding is replaced with
    // 0.dp.
    val startPadding = style.padding.calculateStartPadding(LayoutDirection.Ltr)
    val endPadding = style.padding.calculateEndPadding(LayoutDirection.Ltr)
    // weight(1f) lets the input take the rest of the row width after the optional icon.
    TextInput(
      editorModel,
      editorData,
      true,
      Modifier
        .weight(1f)
        .autoFocus()
        .outset(startPadding)
        .focusData {
          dbEditor
        }.let {
          // Only the editing watch saves on focus loss; any other watch keeps the modifier
          // unchanged.
          if (enterTransitionFocusEntity) {
            it.onFocusLost {
              saveWatch(scope, boundWatch, document)
            }
          }
          else {
            it
          }
        },
      style = style.copy(
        padding = PaddingValues(startPadding, 0.dp, endPadding, 0.dp),
      ),
      onCancel = onCancel,
      onConfirm = onConfirm,
    )
  }
}

/**
 * Reuses the EditingWatchEntity found for runView and creates one only if none exists. Passing
 * null clears the editing watch but keeps the record.
 */
internal fun ChangeScope.setEditingWatchEntity(runView: ViewEntity<*>, boundDebugWatchEntity: BoundDebugWatchEntity?) {
  val existEntity = entity(EditingWatchEntity.toolEntityAttr, runView)

  if (existEntity != null) {
    set(existEntity, EditingWatchEntity.editingWatchEntityAttr, boundDebugWatchEntity)
  }
  else {
    EditingWatchEntity.new {
      it[EditingWatchEntity.toolEntityAttr] = runView
      it[EditingWatchEntity.editingWatchEntityAttr] = boundDebugWatchEntity
    }
  }
}

@Composable
fun NoriaContext.VariablesView(
  toolEntity: ViewEntity<*>,
  debugSessionEntity: DebugSessionEntity,
  modifier: Modifier = Modifier,
) {
  // With no active frame, the view renders nothing.
  val activeStackFrame = activeDebugFrame(toolEntity, debugSessionEntity) ?: return

  withModifier(modifier) {
    // This is true while any global watch lacks a bound entry for this frame. syncWatches never
    // binds watches with blank expressions, so such a watch keeps this flag true.
    val needSyncWatches = memo {
      DebugWatchEntity.all().any { it.noBoundWatchEntity(activeStackFrame) }
    }
    val scope = LocalPluginScope.current
    if (needSyncWatches) {
      // Bindings are created in an asynchronous change, so the tree can render before the new
      // bound watches appear.
      sideEffect {
        scope.changeAsync {
          syncWatches(activeStackFrame)
        }
      }
    }

    // Null when the view has no editing record or when the record holds no watch.
    val editingWatch = entity(EditingWatchEntity.toolEntityAttr, toolEntity)?.editingWatchEntity

    val rootTreeItem = activeStackFrame.toRootTreeItem(editingWatch, toolEntity, debugSessionEntity, activeStackFrame)
    // The state is kept per session. Its initial expansion is the root path, since the root item's
    // key is Unit.
    val treeState = durableState(debugSessionEntity, "debug tree state") {
      TreeState(expansions = listOf(TreePath(rootTreeItem.key, null)))
    }

    // Replays onExpand for every stored expanded path on each pass. For example, a saved variable
    // path moves that variable from NotFetched to Fetching so its children load again.
    rootTreeItem.expandIfNeeded(treeState, ActionContext())

    // Speed search is off while the editing watch has a document and default otherwise. The root
    // row is shown only when no watch of this frame has a document.
    val options = TreeViewOptions(
      speedSearchOptions = when (editingWatch?.document) {
        null -> SpeedSearchOptions.Default()
        else -> SpeedSearchOptions.None
      },
      showRootItem = activeStackFrame.watches.none { it.document != null },
      defaultListItemSpacing = defaultListItemSpacing(),
    )
    // Confirming a single variable row navigates to its definition.
    val variablesTree = treeModel(rootTreeItem, options, treeState, { _, _ -> }, onConfirm = onConfirmDebugVariableTree(LocalPluginScope.current))

    val uidSerializer = UID.serializer()
    val frameId = activeStackFrame.deprecatedUid().id
    // Both keys include the frame uid, so the following state of one frame is kept apart from
    // another's. Items that are not debug entities map to a null key.
    val followingKey = object : TreeFollowingKey {
      override val cursorKey = FollowingKey("debug-variables-cursor-$frameId")
      override val expansionsKey = FollowingKey("debug-variables-expansions-$frameId")
    }
    // followers see the same cursor and expanded nodes, keyed by entity uid
    followTree(variablesTree, followingKey, uidSerializer) { treeItem ->
      (treeItem.item as? DebugEntity)?.deprecatedUid()
    }

    val actionContextCollector = remember { ActionContextCollector() }
    withModifier(
      Modifier
        .actionContextCollector(actionContextCollector)
        .focusData {
          // Edit Watch and Delete Watch both call required on this key to reach the tree model.
          put(InternalDebugDataKeys.variablesTreeModel, variablesTree)
        }
        .contextActions(
          buildAction(DebugVarsActionIds.AddWatch.id, "Add Watch", DebugVariablesViewVariablesViewClosure1x6(activeStackFrame, debugSessionEntity, toolEntity, treeState))
        )
    ) {
      TreeView(variablesTree)
    }
  }
}

/**
 * Shows the tool view in its own window; the !! throws if the view has no window. If the session
 * has a layout entity, its focus is also pointed at the watches tree; otherwise only the show
 * happens.
 */
internal fun ChangeScope.focusVariablesTree(toolEntity: ViewEntity<*>, activeStackFrame: DebugStackFrameEntity) {
  show(
    toolEntity,
    ShowOpts(
      request = toolEntity,
      toWindow = toolEntity.window()!!,
    )
  )
  entity(DebugSessionLayoutEntity.sessionAttr, activeStackFrame.stack.suspension.session)?.let {
    set(it, DebugSessionLayoutEntity.focusPlaceAttr, DebugViewFocusPlace.Watches)
    set(it, DebugSessionLayoutEntity.watchesFocusPlaceAttr, DebugViewWatchesFocusPlace.Tree)
  }
}

@Composable
internal fun NoriaContext.variablesViewToolbar(actionContextCollector: ActionContextCollector) {
  actionButton(DebugVarsActionIds.AddWatch.id, actionContextCollector = actionContextCollector)
}

/**
 * Variables and bound watches get their own keys, and any other entity is keyed by its uid.
 */
private fun DebugEntity.toTreeKey(): Any =
  when (this) {
    is DebugVariableEntity -> toTreeKey()
    is BoundDebugWatchEntity -> toTreeKey()
    else -> deprecatedUid()
  }

/**
 * For each watch that has no bound entry for this frame and a non-blank expression, it sets the
 * children state of the watch-and-frame pair to Fetching. Existence is checked again because this
 * runs asynchronously after the view decided a sync was needed.
 */
fun ChangeScope.syncWatches(stackFrame: DebugStackFrameEntity) {
  shared {
    val watches = DebugWatchEntity.all()
    val newWatches = watches.filter { watch -> watch.noBoundWatchEntity(stackFrame) && watch.expression.isNotBlank() }
    newWatches
      .filter { it.exists() && stackFrame.exists() }
      .forEach { watchEntity ->
        set(BoundDebugWatchEntity(watchEntity, stackFrame), DebugEntity.childrenSyncStateAttr, ChildrenSyncState.Fetching)
      }
  }
}

/**
 * True when none of the bound entries of this watch belong to the given frame.
 */
internal fun DebugWatchEntity.noBoundWatchEntity(stackFrame: DebugStackFrameEntity): Boolean =
  entities(BoundDebugWatchEntity.debugWatchEntityAttr, this).none { it.frame == stackFrame }

/**
 * The root is keyed by Unit, can't be selected and renders nothing. Its children are computed
 * lazily: watches first, then variables.
 */
private fun DebugStackFrameEntity.toRootTreeItem(
  editingWatch: BoundDebugWatchEntity?,
  viewEntity: ViewEntity<*>,
  debugSessionEntity: DebugSessionEntity,
  activeStackFrame: DebugStackFrameEntity,
): TreeItem<Any> {
  val stackFrame = this
  return TreeItem(
    key = Unit,
    item = stackFrame,
    hasChildren = true,
    autoExpand = true,
    selectable = false,
    children = {
      stackFrame.watches.map { it.toTreeItem(editingWatch, viewEntity, debugSessionEntity, activeStackFrame) } +
        stackFrame.variables.map { it.toTreeItem() }
    },
    renderer = { _, _ -> },
  )
}

internal fun BoundDebugWatchEntity.toTreeItem(
  editingState: BoundDebugWatchEntity?,
  toolEntity: ViewEntity<*>,
  debugSessionEntity: DebugSessionEntity,
  activeFrame: DebugStackFrameEntity,
): TreeItem<Any> {
  val boundWatch = this
  // When the watch has a variable, the expander follows the variable's presentation. Without a
  // variable, the expander is shown only after a failed fetch: a null variable with FetchFailed
  // gives true, and a null variable with Fetching gives false. Expanding prepares children only
  // when a variable exists. A watch with an editor is drawn by editCellRenderer.
  return TreeItem(
    key = toTreeKey(),
    item = boundWatch,
    hasChildren = variable?.presentation?.hasChildren ?: (childrenSyncState is ChildrenSyncState.FetchFailed),
    autoExpand = false,
    children = DebugVariablesViewToTreeItemClosure(this),
    onExpand = { variable?.prepareBeforeExpandTree() },
    renderer = { treePath, opts ->
      val dbEditor = boundWatch.editor
      if (dbEditor != null) {
        editCellRenderer(treePath, boundWatch, editingState, dbEditor, opts)
      }
      else {
        TreeItemDecoration(
          treePath,
          opts,
          { _, _ -> },
          defaultTreeItemDecorationModifier()
            .contextActions(*boundDebugWatchActions(boundWatch, activeFrame, treePath, toolEntity, debugSessionEntity).toTypedArray()),
        ) { _, _, _ ->
          Text(boundWatch.valuePresentation.title)
        }
      }
    },
  )
}

/**
 * Edit and Delete are always present. The variable actions are dropped by listOfNotNull when the
 * watch has no variable. Both watch actions ask for the tree model that VariablesView puts into
 * focus data.
 */
internal fun boundDebugWatchActions(
  boundWatch: BoundDebugWatchEntity,
  activeFrame: DebugStackFrameEntity,
  treePath: TreePath,
  toolEntity: ViewEntity<*>,
  debugSessionEntity: DebugSessionEntity,
): List<Action> = listOfNotNull(
  buildAction(DebugVarsActionIds.EditWatch.id, "Edit Watch") {
    val variablesTreeModel = required(InternalDebugDataKeys.variablesTreeModel)
    callback(DebugVariablesViewBoundDebugWatchActionsClosure1x1(activeFrame, boundWatch, debugSessionEntity, toolEntity, variablesTreeModel, treePath))
  },
  buildAction(DebugVarsActionIds.DeleteWatch.id, "Delete Watch") {
    required(InternalDebugDataKeys.variablesTreeModel)
    callback {
      coroutineScope.launch {
        change {
          shared {
            // This deletes the global watch entity, not just its binding to this frame.
            boundWatch.debugWatchEntity.delete()
          }
        }
      }
    }
  },
  boundWatch.variable?.copyVariableValueAction(),
  boundWatch.copyVariableNameAction(),
  boundWatch.variable?.gotoVariableDefinitionAction(),
  boundWatch.variable?.gotoVariableTypeDefinitionAction(),
)

fun DebugVariableEntity.toTreeItem(
  autoExpand: Boolean = false,
  customValuePresentation: DebugVariablePresentation? = null,
): TreeItem<Any> = toPointer().toTreeItem(autoExpand, customValuePresentation)

/**
 * The key always comes from the pointer's own presentation, so a custom presentation changes only
 * the expander, title and text, not the identity. Children are listed only when Fetched; in any
 * other state the fallback list is used, and it is empty by default.
 */
fun DebugVariableEntityPointer.toTreeItem(
  autoExpand: Boolean = false,
  customValuePresentation: DebugVariablePresentation? = null,
  unavailableChildrenItems: () -> List<TreeItem<*>> = { emptyList() },
): TreeItem<Any> {
  val debugValue = entity
  val presentation = customValuePresentation ?: this.presentation
  return TreeItem(
    key = this.presentation.toTreeKey(),
    item = this,
    hasChildren = presentation.hasChildren,
    autoExpand = autoExpand,
    children = {
      if (debugValue.childrenSyncState == ChildrenSyncState.Fetched) {
        debugValue.children.map { it.toTreeItem() }
      }
      else {
        unavailableChildrenItems()
      }
    },
    onExpand = { debugValue.prepareBeforeExpandTree() },
    title = presentation.title,
    renderer = { treePath, opts ->
      TreeItemDecoration(
        treePath,
        opts,
        { _, _ -> },
        defaultTreeItemDecorationModifier().contextActions(*debugVariableActions(debugValue).toTypedArray()),
      ) { _, _, _ ->
        Text("${presentation.name} = ${presentation.value}")
      }
    },
  )
}

internal fun debugVariableActions(debugVariableEntity: DebugVariableEntity?): List<Action> = listOfNotNull(
  debugVariableEntity?.copyVariableValueAction(),
  debugVariableEntity?.copyVariableNameAction(),
  debugVariableEntity?.gotoVariableDefinitionAction(),
  debugVariableEntity?.gotoVariableTypeDefinitionAction(),
)

/**
 * Only NotFetched moves to Fetching. Expanding again while the state is Fetching, Fetched or
 * failed changes nothing. The state is checked before the asynchronous change runs.
 */
internal fun DebugVariableEntity.prepareBeforeExpandTree() {
  val pluginScope = findPluginScope(DebugPlugin)
  if (childrenSyncState == ChildrenSyncState.NotFetched) {
    pluginScope.changeAsync {
      shared {
        set(this@prepareBeforeExpandTree, DebugEntity.childrenSyncStateAttr, ChildrenSyncState.Fetching)
      }
    }
  }
}

/**
 * Works on a copy of the stored expansions. It walks the tree depth-first and, for each item whose
 * path is in the list, removes that path and calls onExpand. It stops descending once the list is
 * empty. For example, with [root, root/a], the root matches and the list becomes [root/a]; then a
 * matches and the walk stops. Stored paths that match no item are never removed, so the whole tree
 * gets walked.
 */
fun TreeItem<*>.expandIfNeeded(treeStateCell: StateCell<TreeState>, actionContext: ActionContext) {
  val toExpand = treeStateCell.readNonReactive().expansions.toMutableList()

  // walks the tree and fires onExpand for every item whose path is still stored as expanded
  fun expandIfNeeded(item: TreeItem<*>, parent: TreePath? = null) {
    val treePath = TreePath(item.key, parent)
    if (toExpand.remove(treePath)) {
      item.onExpand?.invoke(ClosureContext, actionContext)
    }
    if (toExpand.isNotEmpty()) {
      item.children(ClosureContext).forEach { expandIfNeeded(it, treePath) }
    }
  }

  if (toExpand.isNotEmpty()) {
    expandIfNeeded(this)
  }
}

/**
 * Acts only when exactly one item is confirmed and it is a variable pointer. It returns STOP in
 * every case.
 */
fun onConfirmDebugVariableTree(pluginScope: PluginScope): HandlerScope.(List<TreeItem<*>>) -> Propagate = { items ->
  val entity = (items.singleOrNull()?.item as? DebugVariableEntityPointer)?.entity
  if (entity != null) {
    pluginScope.saga {
      entity.gotoVariableDefinition()
    }
  }

  Propagate.STOP
}

/**
 * Bound to the common Copy shortcut. The value comes from getValue, so it may need a backend round
 * trip.
 */
private fun DebugVariableEntity.copyVariableValueAction(): Action = buildAction(
  DebugVarsActionIds.CopyVarValue.id, "Copy Value"
) {
  shortcut(CommonTrigger.Copy)
  callback {
    setClipboardContent {
      getValue()
    }
  }
}

/**
 * Some variables with a run action show their value in a popup. For those, it creates an action
 * entity and waits, with a timeout, for its value. On a timeout or a null result it falls back to
 * the presentation value, and every other variable uses that value directly.
 */
internal suspend fun DebugVariableEntity.getValue(): String {
  if ((action as? DebugVariableAction.RunDebugVariableAction)?.showValuePopup == true) {
    val value = withEntities(this) {
      val action = change { DebugVariableEntityAction(this@getValue) }
      waitForNotNullWithTimeoutOrNull { action.value }
    }
    if (value != null) return value
  }
  return presentation.value
}

/**
 * A watch copies its expression and a variable copies its presentation name. Any other entity
 * yields null, and then nothing is copied.
 */
private fun DebugEntity.copyVariableNameAction(): Action = buildAction(
  DebugVarsActionIds.CopyVarName.id, "Copy Name"
) {
  callback {
    setClipboardContent {
      when (val entity = this@copyVariableNameAction) {
        is BoundDebugWatchEntity -> entity.debugWatchEntity.expression
        is DebugVariableEntity -> entity.presentation.name
        else -> null
      }
    }
  }
}

/**
 * Runs in the action's coroutine scope. The clipboard is fetched first; a null text returns early
 * and leaves the clipboard unchanged.
 */
internal fun PerformScope.setClipboardContent(getText: suspend () -> String?) {
  coroutineScope.launch {
    val clipboard = __internalActionContext.windowManager.clipboard
    val textToCopy = getText() ?: return@launch

    clipboard.setContent(
      ClipboardEntry(clipboard.TEXT, textToCopy),
    )
  }
}

private fun DebugVariableEntity.gotoVariableTypeDefinitionAction(): Action = buildAction(
  DebugVarsActionIds.CopyVarType.id, "Go to Type Definition"
) {
  shortcut(CommonTrigger.GoToTypeDefinition)
  callback {
    coroutineScope.launch {
      gotoVariableTypeDefinition()
    }
  }
}

private fun DebugVariableEntity.gotoVariableDefinitionAction(): Action = buildAction(
  DebugVarsActionIds.CopyVarDef.id, "Go to Definition"
) {
  shortcut(CommonTrigger.GoToDefinition)
  callback {
    coroutineScope.launch {
      gotoVariableDefinition()
    }
  }
}

/**
 * Each call creates a new random key and item, so the placeholder row does not keep the same key
 * when the tree is rebuilt.
 */
fun unavailableDetachedDebugChildrenItem(onEvaluateClick: HandlerScope.() -> Unit): TreeItem<Any> =
  TreeItem(
    key = UID.random(),
    item = UID.random(),
    hasChildren = false,
    renderer = { treePath, opts ->
      TreeItemDecoration(treePath, opts, { _, _ -> }, defaultTreeItemDecorationModifier()) { _, _, _ ->
        Link("Evaluate", onClick = onEvaluateClick)
      }
    },
  )

/**
 * Sends the session, suspension and variable ids to the frame's backend. A failed result is logged
 * and then ignored. A found location is opened, focused, in the last focused window.
 */
internal suspend fun DebugVariableEntity.gotoVariableTypeDefinition() {
  val suspension: DebugSuspensionEntity = this.frame.stack.suspension
  val session: DebugSessionEntity = suspension.session
  val backend = suspension.backend.api

  val result = backend.findVariableTypeDefinition(session.debugSessionId, suspension.suspensionId, debugVariableId)
  DebugVariablesView.logger.debug {
    "find variable type definition result $result"
  }
  val location = result.getOrNull() ?: return

  navigate(location, ShowOpts(toFocus = true,
                              userRequested = true,
                              toWindow = lastFocusedWindow())
  )
}

/**
 * Works the same way as the type lookup above, but asks for the variable's own definition.
 */
internal suspend fun DebugVariableEntity.gotoVariableDefinition() {
  val suspension: DebugSuspensionEntity = this.frame.stack.suspension
  val session: DebugSessionEntity = suspension.session
  val backend = suspension.backend.api

  val result = backend.findVariableDefinition(session.debugSessionId, suspension.suspensionId, debugVariableId)
  DebugVariablesView.logger.debug {
    "find variable definition result $result"
  }
  val location = result.getOrNull()
  if (location == null) {
    return
  }

  navigate(location, ShowOpts(toFocus = true,
                              userRequested = true,
                              toWindow = lastFocusedWindow())
  )
}

/**
 * Runs the suspending save in a saga tied to the watch and its document.
 */
private fun saveWatch(scope: PluginScope, boundWatch: BoundDebugWatchEntity, document: DocumentEntity) {
  scope.saga(boundWatch, document) {
    saveWatch(boundWatch, document)
  }
}

/**
 * An empty document deletes the whole watch. Otherwise the document is attached for syncing, and
 * only after the watch's documentForSync has been cleared to null is the document deleted. The
 * document is therefore not removed while the attribute still refers to it.
 */
private suspend fun saveWatch(boundWatch: BoundDebugWatchEntity, document: DocumentEntity) {
  if (document.text.charCount == 0L) {
    // delete
    change {
      shared {
        boundWatch.debugWatchEntity.delete()
      }
    }
  }
  else {
    val watch = boundWatch.debugWatchEntity
    // save text
    change {
      shared {
        watch[DebugWatchEntity.documentForSyncAttr] = document
      }
    }
    waitFor {
      watch.documentForSync == null
    }
    change {
      shared {
        document.delete()
      }
    }
  }
}
