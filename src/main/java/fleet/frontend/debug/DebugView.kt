/*
 * Renders the debugger view: a split layout of processes and session details when any debug
 * session exists, or a placeholder that offers to run a configuration or open a folder.
 * Registering the view type wires three things: a renderer that resolves the DebugViewEntity
 * behind a ViewEntity, a worker that runs a layout handler for each debug session, and the editor
 * breakpoint support entity. Session toolbars enable their buttons from the session's suspension
 * state and put the session and its parent launch or run node into focus data, so actions can
 * resolve them. Variable and value cells render as tree items with matcher highlighting, and
 * entities map to tree paths built from string keys. Text attributes from the debug protocol are
 * turned into theme text styles and colors, with contrast alpha applied.
 */
package fleet.frontend.debug

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.takeIfExists

import fleet.api.codeinsight.ProtocolIcon
import fleet.common.debug.BoundDebugWatchEntity
import fleet.common.debug.DebugEntity
import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.DebugStackEntity
import fleet.common.debug.DebugStackFrameEntity
import fleet.common.debug.DebugVariableEntity
import fleet.common.debug.suspension
import fleet.common.debug.v2.AdhocDebugSessionEntity
import fleet.common.debug.v2.DebugSessionParentEntity
import fleet.common.debug.v2.LaunchStepEntityWrapper
import fleet.common.debug.v2.RunNodeEntityWrapper
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.common.run.api.root
import fleet.compose.foundation.FocusBinding
import fleet.compose.foundation.focusBinding
import fleet.compose.theme.ThemeKey
import fleet.compose.theme.contrast
import fleet.compose.theme.theme
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ToolbarActionButton
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.compose.theme.components.modifiers.tooltip
import fleet.compose.theme.graphics.applyAlpha
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.keys.textAttrs
import fleet.compose.theme.text.TextSpec
import fleet.frontend.LocalPluginScope
import fleet.frontend.icons.IconKeys
import fleet.frontend.icons.icon
import fleet.frontend.layout.splitDirectionForPanel
import fleet.frontend.navigation.RenderLocation
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.viewType
import fleet.frontend.run.api.icon
import fleet.frontend.run.api.runNodeDataKey
import fleet.frontend.run.api.v2.icon
import fleet.frontend.run.api.v2.launchEntityDataKey
import fleet.frontend.ui.components.ShortcutHintPosition
import fleet.frontend.ui.components.actionButton
import fleet.frontend.ui.db.SharedInitialValuesDomain
import fleet.frontend.ui.db.dbCell
import fleet.frontend.ui.db.durableState
import fleet.frontend.ui.db.stateWithDurableInit
import fleet.frontend.ui.editor.EditorBreakpointSupportEntity
import fleet.frontend.ui.layout.defaultTabPlaceholder
import fleet.frontend.ui.triggers.DebugActionIds
import fleet.frontend.ui.triggers.RunActionId
import fleet.kernel.launchOnEachEntity
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.worker
import fleet.kernel.withEntities
import fleet.navigation.common.api.ViewTypeId
import fleet.protocol.debug.DebugValuePresentation
import fleet.protocol.debug.DebugVariablePresentation
import fleet.protocol.debug.TextAttributes
import fleet.protocol.debug.TextColor
import fleet.protocol.debug.TextStyle
import fleet.util.UID
import fleet.util.openmap.Key

import kotlinx.collections.immutable.persistentHashSetOf

import noria.NoriaContext
import noria.StateCell
import noria.memo
import noria.model.ActionContext
import noria.model.CommonTrigger
import noria.model.FleetActionIds
import noria.model.components.TreePath
import noria.model.components.editor.TextAttributesKey
import noria.model.components.editor.editorScheme
import noria.model.components.treePath
import noria.ui.components.list.ListState
import noria.ui.components.split.SplitDirection
import noria.ui.components.split.SplitState
import noria.ui.components.split.StretchPolicy
import noria.ui.components.split.splitView
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeItemDecoration
import noria.ui.components.tree.TreeItemOpts
import noria.ui.components.tree.defaultTreeItemDecorationModifier
import noria.ui.core.focusData
import noria.ui.withModifier

/**
 * Fixed height shared by the processes toolbar row and the no-suspension header row.
 */
val DebugHeaderHeight: Dp = 40.dp

/**
 * Selects this session in two places: the debug view's process list and the debug console's
 * notebook. Both calls run inside a withEntities block scoped to this session.
 */
suspend fun DebugSessionEntity.selectInRunViews() {
  withEntities(this@selectInRunViews) {
    selectProcessInDebugView(this@selectInRunViews)
    selectNotebookInDebugConsole(this@selectInRunViews)
  }
}

/**
 * Each parent kind has its own fallback chain. Launch steps use their task presentation icon, else
 * the terminal icon. Ad hoc sessions try the resolved protocol icon, then an Id icon used as a raw
 * theme key, then terminal. Run nodes use runNodeEntity.icon() with no fallback here.
 */
val DebugSessionParentEntity.icon: ThemeKey<String>
  get() = when (this) {
    is LaunchStepEntityWrapper -> launchStepEntity.taskPresentation.icon() ?: IconKeys.terminal
    is RunNodeEntityWrapper -> runNodeEntity.icon()
    is AdhocDebugSessionEntity -> icon.icon()
                                  ?: (icon as? ProtocolIcon.Id)?.let { ThemeKey(it.id) }
                                  ?: IconKeys.terminal
  }

/**
 * Puts the parent's launch entity, or its root run node, into the context one focus layer above
 * any existing weighted entry for that key. For example, an entry at layer 2 yields layer 3, and
 * no entry yields layer 1. Ad hoc sessions leave the context unchanged.
 */
fun DebugSessionParentEntity.augment(actionContext: ActionContext): ActionContext = when (this) {
  is LaunchStepEntityWrapper -> actionContext.put(
    launchEntityDataKey,
    launchStepEntity.launchEntity,
    (actionContext.getWeighted(launchEntityDataKey)?.focusLayerIndex ?: 0) + 1)
  is RunNodeEntityWrapper -> actionContext.put(
    runNodeDataKey,
    runNodeEntity.root,
    (actionContext.getWeighted(runNodeDataKey)?.focusLayerIndex ?: 0) + 1)
  is AdhocDebugSessionEntity -> actionContext
}

@Composable
fun NoriaContext.debugActionButtons(session: DebugSessionEntity) {
  // Both flags become false once the session entity is deleted. A vanished session therefore shows
  // Resume and the step buttons disabled and Pause enabled.
  val isSessionSuspended = session.exists() && session.suspension != null
  val isRepl = session.exists() && session.isRepl
  // takeIfExists gives null for a deleted session. The when below handles that with its null
  // branch.
  val parent = session.takeIfExists()?.parent
  // Every button shares this one modifier. Whichever button fires, its action finds the session,
  // and the parent's launch or run-node entity, in focus data.
  val modifier = Modifier.focusGroup().focusData {
    put(InternalDebugDataKeys.session, session)
    when (parent) {
      is LaunchStepEntityWrapper -> put(launchEntityDataKey, parent.launchStepEntity.launchEntity)
      is RunNodeEntityWrapper -> put(runNodeDataKey, parent.runNodeEntity.root)
      is AdhocDebugSessionEntity -> Unit
      null -> Unit
    }
  }
  // REPL sessions get only a Stop button; all other sessions get the full stepping toolbar.
  if (isRepl) {
    ToolbarActionButton(label = "Stop", actionId = DebugActionIds.Stop.id, icon = IconKeys.stop, enabled = true, modifier = modifier)
  }
  else {
    // Resume and the step buttons are enabled only while suspended, and Pause only while running.
    // Stop and the console jump are always enabled.
    ToolbarActionButton(label = "Resume", actionId = DebugActionIds.Resume.id, icon = IconKeys.resume, enabled = isSessionSuspended, modifier = modifier)
    Spacer(Modifier.width(8.dp))
    ToolbarActionButton(label = "Pause", actionId = DebugActionIds.Pause.id, icon = IconKeys.pause, enabled = !isSessionSuspended, modifier = modifier)
    Spacer(Modifier.width(8.dp))
    // A null parent gives false here, so Rerun is disabled for a deleted session.
    ToolbarActionButton(label = "Rerun", actionId = RunActionId.Rerun.id, icon = IconKeys.restart, enabled = parent?.canRerun == true, modifier = modifier)
    Spacer(Modifier.width(8.dp))
    ToolbarActionButton(label = "Stop", actionId = DebugActionIds.Stop.id, icon = IconKeys.stop, enabled = true, modifier = modifier)
    Spacer(Modifier.width(8.dp))
    ToolbarActionButton(label = "Step Over", actionId = DebugActionIds.StepOver.id, icon = IconKeys.stepOver, enabled = isSessionSuspended, modifier = modifier)
    Spacer(Modifier.width(8.dp))
    ToolbarActionButton(label = "Step Into", actionId = DebugActionIds.StepInto.id, icon = IconKeys.arrowDown, enabled = isSessionSuspended, modifier = modifier)
    Spacer(Modifier.width(8.dp))
    ToolbarActionButton(label = "Step Out", actionId = DebugActionIds.StepOut.id, icon = IconKeys.arrowUp, enabled = isSessionSuspended, modifier = modifier)
    Spacer(Modifier.width(8.dp))
    ToolbarActionButton(label = "Go to Debugger Console",
                        actionId = DebugActionIds.JumpToDebugConsole.id,
                        icon = IconKeys.terminal,
                        enabled = true,
                        modifier = modifier)
  }
}

@Composable
fun NoriaContext.debugValueCellRenderer(treePath: TreePath,
                                        treeItemOpts: TreeItemOpts,
                                        entity: DebugEntity?,
                                        customValuePresentation: DebugValuePresentation? = null) {
  // A null entity passes this check. In that case customValuePresentation must be supplied, or the
  // checkNotNull below throws.
  if (entity?.exists() == false) {
    // the entity may already have been deleted, nothing to render then
    return
  }
  // A custom presentation takes precedence over the entity's own value presentation.
  val valuePresentation = checkNotNull(customValuePresentation ?: entity?.valuePresentation)
  val pluginScope = LocalPluginScope.current
  TreeItemDecoration(treePath,
                     treeItemOpts,
                     { _, _ -> },
                     defaultTreeItemDecorationModifier()) { _, _, colors ->
    val iconKey = valuePresentation.icon.icon()
    // The icon and its 6dp gap are emitted only when the presentation icon resolves to a theme
    // key.
    if (iconKey != null) {
      Icon(iconKey)
      Spacer(Modifier.width(6.dp))
    }

    val style = when (entity) {
      is DebugStackEntity -> TextStyleKeys.defaultSemiBold
      else -> TextStyleKeys.default
    }
    // The first matching case wins. A stack frame with no position, or a negative offset, uses
    // secondary text: a null position becomes -1L, which is below 0. Next, a failed child sync
    // uses the dangerous color. Everything else uses the cell's normal text color.
    val textColor = when {
      entity is DebugStackFrameEntity && (entity.position?.offset ?: -1L) < 0L -> colors.secondaryText
      entity?.childrenSyncState?.hasError == true -> theme[ThemeKeys.textDangerous]
      else -> colors.text
    }

    // The title is required even when a variable presentation is drawn instead, because it is the
    // tooltip fallback.
    val title = requireNotNull(valuePresentation.title)
    // The tooltip shows the children sync error when there is one, otherwise the title.
    Row(modifier = Modifier.tooltip(entity?.childrenSyncState?.error ?: title)) {
      // Variables render their split name/type/value presentation. Other entities render the title
      // alone.
      val variablePresentation = (entity as? DebugVariableEntity)?.presentation
      if (variablePresentation != null) {
        renderSingleFragmentVariablePresentation(variablePresentation, treeItemOpts, style, textColor, colors)
      }
      else {
        UiText(buildStringWithMatcher(title, treeItemOpts.matcher, style, textColor), style = style)
      }
    }
  }
}

/**
 * Emits the name, separator, type and value as consecutive texts in the row, skipping any null
 * part. Each part is highlighted against the tree matcher. The name is trimmed; the separator is
 * kept verbatim.
 */
@Composable
internal fun RowScope.renderSingleFragmentVariablePresentation(
  valuePresentation: DebugVariablePresentation,
  treeItemOpts: TreeItemOpts,
  style: ThemeKey<TextSpec>,
  textColor: Color,
  cellColors: ItemCellColors,
) {
  valuePresentation.name?.let {
    UiText(
      buildStringWithMatcher(
        it.trim(),
        treeItemOpts.matcher,
        style,
        textColor),
      style = style)
  }
  valuePresentation.separator?.let {
    UiText(
      buildStringWithMatcher(
        it,
        treeItemOpts.matcher,
        style,
        textColor,
      ),
      style = style)
  }
  // The type is wrapped in braces with a trailing space, so " Int " becomes "{Int} ". It is drawn
  // in the secondary color at contrast alpha, whatever textColor the caller chose.
  valuePresentation.variableType?.let {
    UiText(
      buildStringWithMatcher("{${it.trim()}} ",
                             treeItemOpts.matcher,
                             style,
                             cellColors.secondaryText.applyAlpha(contrast)),
      style = style)
  }
  // The value is trimmed at both ends and then collapsed to a single line, so multi-line values
  // fit the row.
  valuePresentation.value?.let {
    UiText(
      buildStringWithMatcher(
        it.trim().asSingleLine(),
        treeItemOpts.matcher,
        style,
        textColor),
      style = style)
  }
}

/**
 * Drops blank lines and joins the rest with single spaces, keeping each line's inner whitespace.
 * For example, "a\n\n  b" gives lines "a", "", "  b"; the blank one is removed and the result is
 * "a   b".
 */
private fun String.asSingleLine() = lineSequence().filterNot { it.isBlank() }.joinToString(" ")

@Composable
fun NoriaContext.renderEmptyDebugView(iconKey: ThemeKey<String> = IconKeys.debugger, title: String = "Debug") {
  // Both the hint text and the action depend on whether any shared workspace root exists. With
  // one, the button opens the Run & Debug panel; without one, it offers Open.
  val hasOpenWorkspaces = SharedWorkspaceRootEntity.all().any()
  defaultTabPlaceholder(
    iconKey,
    title,
    if (hasOpenWorkspaces)
      "Create new or run existing configuration to debug your code"
    else "Open a folder to create run configurations",
  ) {
    if (hasOpenWorkspaces) {
      actionButton(FleetActionIds.ShowGotoRunPanel.id, "Run & Debug", shortcutHintPosition = ShortcutHintPosition.Inline)
    } else {
      actionButton(CommonTrigger.Open, shortcutHintPosition = ShortcutHintPosition.Inline)
    }
  }
}

@Composable
internal fun NoriaContext.renderDebugViewEntity(debugViewEntity: DebugViewEntity,
                                               viewEntity: ViewEntity<*>,
                                               renderLocation: RenderLocation) {
  // Sessions are taken as a list once per render. That list feeds both the emptiness check and the
  // split content.
  val allSessions = DebugSessionEntity.all().toList()
  if (allSessions.isEmpty()) {
    renderEmptyDebugView()
  }
  else {
    // The memoized closure result chooses the split key and initial ratio. The bottom panel uses
    // the horizontal key with 0.3; elsewhere the vertical key with 0.4 is used.
    val isInBottomPanel = memo(DebugViewRenderDebugViewEntityIsInBottomPanelClosure(viewEntity))

    val (stretchPolicy, state) = initDebugViewSplitState(
      debugViewEntity,
      if (isInBottomPanel) DebugSplitKeys.ThreadsToVariablesHorizontal else DebugSplitKeys.ThreadsToVariablesVertical,
      if (isInBottomPanel) 0.3f else 0.4f)
    val plugin = LocalPluginScope.current
    // The binding is created once per composition. Its second callback applies focus state changes
    // asynchronously through plugin.changeAsync rather than inline.
    val focusBinding = remember {
      FocusBinding({
                     DebugViewRenderDebugViewEntityFocusBindingClosure1x1(debugViewEntity)(this)
                   },
                   { _, newFocusState ->
                     plugin.changeAsync {
                       DebugViewRenderDebugViewEntityFocusBindingClosure1x2x1(debugViewEntity, newFocusState)(this)
                     }
                   })
    }
    // The size is null until the first layout. onSizeChanged then stores it, which recomposes and
    // lets splitDirectionForPanel choose a direction for tab placements.
    var containerSize by remember { mutableStateOf<IntSize?>(null) }
    // Only tab locations consult the panel and size; every other render location splits
    // horizontally.
    val firstSplitDirection = when (renderLocation) {
      is RenderLocation.Tab -> splitDirectionForPanel(renderLocation.windowPanel, containerSize)
      else -> SplitDirection.HORIZONTAL
    }

    splitView(
      firstSplitDirection,
      stretchPolicy,
      state = state,
      modifier = Modifier.focusBinding(focusBinding).onSizeChanged { containerSize = it },
      content = DebugViewRenderDebugViewEntityClosure2(debugViewEntity, isInBottomPanel, allSessions, firstSplitDirection, viewEntity),
    )
  }
}

/**
 * A variable whose parent is also a variable nests recursively under that parent's path. Top-level
 * variables and watches become one-key paths ending in Unit. Frames become their frame id followed
 * by their stack id. Any other entity has no path and returns null.
 */
fun DebugEntity.toTreePath(): TreePath? =
  when (this) {
    is DebugVariableEntity -> when (val parent = this.parent) {
      is DebugVariableEntity ->
        TreePath(this.toTreeKey(), parent.toTreePath())
      else ->
        treePath(this.toTreeKey(), Unit)
    }
    is BoundDebugWatchEntity -> treePath(this.toTreeKey(), Unit)
    is DebugStackFrameEntity ->
      treePath(debugStackFrameId, stack.debugStackId, Unit)
    else -> null
  }

/**
 * Combines the watch expression id with its order. For example, id e1 at order 2 gives "e1:2".
 */
fun BoundDebugWatchEntity.toTreeKey(): String =
  "${debugWatchEntity.expressionId.id}:${debugWatchEntity.order}"

fun DebugVariableEntity.toTreeKey(): String = presentation.toTreeKey()

/**
 * The key is built from name and value, so a change in value changes the tree key, and siblings
 * with equal name and value share one. A null part is printed as "null" by the string template.
 */
fun DebugVariablePresentation.toTreeKey(): String = "${name}:${value}"

/**
 * Returns the same policy that seeded the state, so the caller hands one policy to both splitView
 * and the state. The durable state is stored against targetCollisionId under the key string plus
 * its eid. Its initial value comes from stateWithDurableInit, whose default is
 * SplitState.fromPolicy(policy).
 */
@Composable
internal fun NoriaContext.initDebugViewSplitState(
  targetCollisionId: Entity,
  key: Key<SplitState, in SharedInitialValuesDomain>,
  initialRatio: Float,
): Pair<StretchPolicy, StateCell<SplitState>> {
  val policy = StretchPolicy.Ratio(initialRatio, 0.1f)
  val state = stateWithDurableInit(key,
                                   { SplitState.fromPolicy(policy) }) { initialInit ->
    durableState(targetCollisionId, "${key}-${targetCollisionId.eid}") { initialInit }
  }
  return policy to state
}

val DebugViewTypeId: ViewTypeId<DebugViewLocation> = ViewTypeId("debug")

fun ContributionScope.registerDebugView() {

  // Registers the view type with its location serializer, its Open handler, and a memoized
  // renderer.
  viewType(DebugViewTypeId, DebugViewLocation.serializer()) {
    Open(DebugViewRegisterDebugViewClosure1x2)
    contributions {
      view {
        renderMemoized {
          val viewEntity = ViewEntity[this]
          // A view whose user entity is not a DebugViewEntity gets the empty placeholder instead
          // of an error.
          val debugViewEntity = viewEntity.userEntity as? DebugViewEntity
          if (debugViewEntity != null) {
            renderDebugViewEntity(debugViewEntity = debugViewEntity, viewEntity = viewEntity, renderLocation = this@view.location)
          }
          else {
            renderEmptyDebugView()
          }
        }
      }
    }
  }

  // launchOnEachEntity runs debugSessionLayoutHandler for each DebugSessionEntity.
  worker("DebugSessionLayoutEntity for DebugSessionEntity") {
    DebugSessionEntity.launchOnEachEntity {
      debugSessionLayoutHandler(it)
    }
  }

  // Creates the entity that attaches DebugEditorBreakpointSupport to editors.
  new(EditorBreakpointSupportEntity) {
    it[EditorBreakpointSupportEntity.editorBreakpointSupportAttr] = DebugEditorBreakpointSupport()
  }
}

@Composable
internal fun NoriaContext.noSuspensionPlaceholder(debugSessionEntity: DebugSessionEntity) {
  Column {
    // A single header row of DebugHeaderHeight, vertically centred, sits in a column.
    Row(modifier = Modifier.height(DebugHeaderHeight), verticalAlignment = Alignment.CenterVertically, content = DebugViewNoSuspensionPlaceholderClosure1x1(debugSessionEntity))
  }
}

@Composable
internal fun NoriaContext.ProcessesDebugViewToolbar(
  debugViewEntity: DebugViewEntity,
  modifier: Modifier = Modifier,
) {
  // The weighted spacer pushes the session buttons to the right edge. Those buttons appear only
  // while a session is selected.
  Row(modifier = modifier.height(DebugHeaderHeight),
      verticalAlignment = Alignment.CenterVertically) {
    UiText("Processes", style = TextStyleKeys.defaultSemiBold, modifier = Modifier.padding(8.dp, 4.dp))

    Spacer(modifier = Modifier.weight(1f))

    debugViewEntity.selectedSession?.let { session ->
      Row(modifier = Modifier.padding(8.dp, 4.dp),
          verticalAlignment = Alignment.CenterVertically, content = DebugViewProcessesDebugViewToolbarClosure1x1x1(session))
    }
  }
}

@Composable
internal fun NoriaContext.processListState(
  debugViewEntity: DebugViewEntity,
) : StateCell<ListState> {
  // Reads of a deleted entity fall back to an empty ListState, and writes to it are dropped. That
  // way, no attribute is written onto a deleted entity.
  return dbCell(
    { if (debugViewEntity.exists()) debugViewEntity.processesListState else ListState(null, persistentHashSetOf()) },
    {
      if (debugViewEntity.exists()) {
        debugViewEntity[DebugViewEntity.processesListStateAttr] = it
      }
    },
  )
}

@Composable
internal fun NoriaContext.ProcessesDebugView(
  debugSessions: List<DebugSessionEntity>,
  listState: StateCell<ListState>,
  modifier: Modifier = Modifier,
) {

  val plugin = LocalPluginScope.current

  // The modifier is applied around content supplied by the closure, which gets the sessions, list
  // state and plugin scope.
  withModifier(modifier, DebugViewProcessesDebugViewClosure(debugSessions, listState, plugin))
}

fun uiTextItem(text: String = ""): TreeItem<Any>? {
  // Empty text yields no item. Otherwise the item gets fresh random ids on every call and draws
  // the text as a plain UiText.
  return if (text.isEmpty()) null
         else
           TreeItem(UID.random(), UID.random(), null, false) { _, _ -> UiText(text) }
}

@Composable
private fun NoriaContext.getNoriaTextSpecAndColor(textAttributes: TextAttributes): Pair<ThemeKey<TextSpec>, Color> =
  when (textAttributes) {
    TextAttributes.Default -> getNoriaStyleAndColor(editorScheme.text)
    TextAttributes.String -> getNoriaStyleAndColor(editorScheme.string)
    TextAttributes.Number -> getNoriaStyleAndColor(editorScheme.number)
    TextAttributes.Boolean -> getNoriaStyleAndColor(editorScheme.boolean)
    TextAttributes.Enum -> getNoriaStyleAndColor(editorScheme.staticField)
    TextAttributes.Keyword -> getNoriaStyleAndColor(editorScheme.keyword)
    TextAttributes.Comment -> getNoriaStyleAndColor(editorScheme.comment)
    is TextAttributes.Custom -> {
      val style = when (textAttributes.style) {
        TextStyle.Bold -> TextStyleKeys.defaultSemiBold
        TextStyle.Italic -> TextStyleKeys.defaultItalic
        else -> TextStyleKeys.default
      }
      val color = when (textAttributes.color) {
        TextColor.Secondary -> theme[ThemeKeys.textSecondary]
        TextColor.Error -> theme[ThemeKeys.textDangerous]
        else -> theme[ThemeKeys.textPrimary]
      }
      style to color.applyAlpha(contrast)
    }
  }

@Composable
private fun NoriaContext.getNoriaStyleAndColor(textAttrsKey: TextAttributesKey): Pair<ThemeKey<TextSpec>, Color> {
  val textAttrs = theme.textAttrs(textAttrsKey)
  val fontModifier = textAttrs.fontModifier
  // Italic is checked before bold, so a bold italic attribute takes the italic style. A missing
  // font modifier gives the default style.
  val style = when {
    fontModifier == null -> TextStyleKeys.default
    fontModifier.italic -> TextStyleKeys.defaultItalic
    fontModifier.bold || fontModifier.semiBold -> TextStyleKeys.defaultSemiBold
    else -> TextStyleKeys.default
  }
  // A scheme entry without a foreground color falls back to primary text. Contrast alpha is
  // applied in both cases.
  val originalColor = textAttrs.foregroundColor ?: theme[ThemeKeys.textPrimary]
  return style to originalColor.applyAlpha(contrast)
}
