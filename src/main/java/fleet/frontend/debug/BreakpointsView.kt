/*
 * Renders the Breakpoints tool panel and resolves which breakpoints a context action should act
 * on. breakpointsView groups the visible breakpoint entities by type. For each group it draws a
 * header with a count and a tri-state checkbox, then a tree sorted by file and line. Selecting or
 * activating a tree item navigates to the breakpoint's file line or address. Every checkbox writes
 * the enabled flag back through setBreakpointsEnabled, which makes the change asynchronously in a
 * shared scope. When any service's debugger can make exception breakpoints, the panel also shows
 * an "Exceptions" header whose button opens a goto panel.
 */
package fleet.frontend.debug

import andel.editor.Editor
import andel.lines.GutterWidget
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.requireChangeScope
import fleet.common.debug.DebugBreakpointEntity
import fleet.common.debug.supportedDebuggers
import fleet.common.topology.Service
import fleet.compose.foundation.defaultFocusOnEnter
import fleet.compose.theme.InteractionState
import fleet.compose.theme.theme
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.withTooltip
import fleet.compose.theme.components.checkbox.Checkbox
import fleet.compose.theme.components.checkbox.CheckboxColors
import fleet.compose.theme.components.checkbox.CheckboxDefaults
import fleet.compose.theme.components.checkbox.CheckboxState
import fleet.compose.theme.components.checkbox.TriStateCheckbox
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.FilesKeyboardNavigation
import fleet.frontend.FleetFrontendSettingsKeys
import fleet.frontend.gutterWidgetRenderer
import fleet.frontend.localPluginScope
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.ToolPosition
import fleet.frontend.navigation.FileViewLocation
import fleet.frontend.navigation.NavigationCaretPosition
import fleet.frontend.navigation.fileViewId
import fleet.frontend.navigation.navigate
import fleet.frontend.navigation.navigationLocation
import fleet.frontend.navigation.viewType
import fleet.frontend.settings.queryFrontendSettings
import fleet.frontend.ui.db.durableState
import fleet.frontend.ui.gotoPanel.performGotoPanelAction
import fleet.frontend.ui.layout.defaultTabPlaceholder
import fleet.frontend.ui.layout.window.localWindowEntity
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.kernel.shared
import fleet.navigation.common.api.ViewLocation
import fleet.navigation.common.api.ViewTypeId
import fleet.protocol.debug.FleetBreakpoint
import fleet.protocol.debug.LINE_BREAKPOINT_TYPE
import fleet.protocol.debug.LineBreakpoint
import fleet.util.openmap.BoundedOpenMap
import kotlinx.serialization.builtins.serializer
import noria.NoriaContext
import noria.memo
import noria.remember
import noria.model.ActionContext
import noria.model.LookupScope
import noria.model.Propagate
import noria.model.Requirement
import noria.model.RequirementsBuilder
import noria.model.UniqueDataKey
import noria.model.components.TreeState
import noria.ui.withModifier
import noria.ui.components.list.defaultListItemSpacing
import noria.ui.components.scroll
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeViewOptions
import noria.ui.components.tree.treeModel
import noria.ui.components.tree.treeView
import noria.ui.core.ScrollDirection
import noria.ui.core.contextActions
import noria.ui.core.focusData
import noria.ui.events.HandlerScope

/**
 * Data key for the single breakpoint an action was invoked on, such as the focused tree item.
 */
internal val CurrentBreakpointDataKey = UniqueDataKey<DebugBreakpointEntity>("debug/breakpoint-current")

/**
 * Holds a supplier rather than a list, so the breakpoint list is only computed when a consumer
 * reads it.
 */
internal val BreakpointEntitiesDataKey = UniqueDataKey<() -> List<DebugBreakpointEntity>>("debug/breakpoint-entities")

/**
 * The current breakpoint wins unless it is already in the supplied list. With list [A, B] and
 * current C the result is [C]; with current A it is [A, B]; with no current it is [A, B]. Entities
 * that no longer exist are dropped last.
 */
internal val ActionContext.breakpointEntities: List<DebugBreakpointEntity>
  get() = run {
    // A missing key and a supplier that returns nothing both lead to an empty list, never null.
    val breakpointsEntities = get(BreakpointEntitiesDataKey)?.invoke() ?: emptyList()
    val currentBreakpoint = get(CurrentBreakpointDataKey)
    val entities = currentBreakpoint?.let {
      if (breakpointsEntities.contains(it))
        breakpointsEntities
      else
        listOf(it)
    } ?: breakpointsEntities

    entities.filter { it.exists() }
  }

/**
 * Registers the "breakpoints" view type on the right panel, the gutter renderer for exception
 * breakpoint widgets and the renderer for line breakpoints; the opened view renders
 * breakpointsView with the plugin scope captured here.
 */
fun ContributionScope.breakpointsTab(pluginScope: PluginScope) {
  viewType(ViewTypeId("breakpoints"), Unit.serializer()) {
    displayName = "Breakpoints"
    icon = IconKeys.Breakpoints.breakpointsTool
    defaultPosition = ToolPosition.RightPanel
    defaultLocation {
    }
    Open { _, _ ->
      render { view: BreakpointsTabEntity -> breakpointsView(pluginScope, view) }
    }
  }

  // Draws the exception breakpoint icon in the gutter for every ExceptionBreakpointGutterWidget;
  // the widget, offset and editor data are not used for the drawing.
  gutterWidgetRenderer(ExceptionBreakpointGutterWidget::class) { gutterWidget, offset, editorData ->
    renderExceptionBreakpointIcon(gutterWidget, offset, editorData)
  }

  breakpointRenderer(LINE_BREAKPOINT_TYPE) { LineBreakpointRenderer() }

}

/**
 * Declares both data keys as optional while requirements are built, and returns a lookup that
 * applies the same current-versus-list rule as breakpointEntities, without the exists() filter.
 */
fun RequirementsBuilder.breakpointsRequirement(): LookupScope.() -> List<DebugBreakpointEntity> {
  val currentBreakpointReq = optional(CurrentBreakpointDataKey)
  val breakpointEntitiesReq = optional(BreakpointEntitiesDataKey)

  return { breakpoints(currentBreakpointReq, breakpointEntitiesReq) }
}

private fun LookupScope.breakpoints(
  currentBreakpointReg: Requirement<DebugBreakpointEntity>,
  breakpointEntitiesReq: Requirement<() -> List<DebugBreakpointEntity>>,
): List<DebugBreakpointEntity> {
  val breakpointsEntities = getValue(breakpointEntitiesReq)?.invoke() ?: emptyList()
  // With no current breakpoint the supplied list is returned unchanged, which may be empty.
  val currentBreakpoint = getValue(currentBreakpointReg) ?: return breakpointsEntities
  return if (breakpointsEntities.contains(currentBreakpoint))
    breakpointsEntities
  else
    listOf(currentBreakpoint)
}

@Composable
internal fun NoriaContext.renderExceptionBreakpointIcon(
  gutterWidget: GutterWidget,
  offset: Long,
  editorData: BoundedOpenMap<Editor, Any>,
) {
  withTooltip("Exception breakpoint") {
    Icon(IconKeys.Breakpoints.exceptionBreakpoint)
  }
}

@Composable
internal fun NoriaContext.breakpointsView(pluginScope: PluginScope, view: BreakpointsTabEntity) {
  // Only breakpoints whose payload unwraps to a value and that are not marked hidden are listed or
  // counted.
  val allBreakpointsEntities = memo { DebugBreakpointEntity.all() }.filter {
    it.debugBreakpoint.unwrap() != null && !it.debugBreakpoint.hidden
  }
  // The placeholder appears only when there is nothing to list and no exception breakpoint can be
  // added; otherwise the Exceptions header must still be reachable even with zero breakpoints.
  if (allBreakpointsEntities.isEmpty() && !canCreateAnExceptionBreakpoint()) {
    defaultTabPlaceholder(
      icon = IconKeys.Breakpoints.breakpointsTool,
      title = "Breakpoints",
      message = "Click on the line numbers in Editor to toggle breakpoints"
    )
  }
  else {
    scroll(ScrollDirection.VERTICAL) {
      // One focus requester is shared by every group's tree, so entering the column focuses
      // through the trees' modifiers.
      val defaultFocusRequester = remember { FocusRequester() }
      Column(
        modifier = Modifier.fillMaxWidth().defaultFocusOnEnter(defaultFocusRequester),
        propagateMinConstraints = true,
      ) {
        // groupBy keeps the order in which types first appear in the entity list. The title falls
        // back from the renderer's group title to the type id, and to an empty string when the
        // type is null.
        allBreakpointsEntities.groupBy { it.debugBreakpoint.breakpointType }.forEach { (breakpointType, entities) ->
          val groupTitle = breakpointType?.let { getRenderer(it)?.groupTitle } ?: breakpointType?.id ?: ""
          BreakpointGroupHeader(groupTitle, entities)
          BreakpointTree(
            groupTitle = groupTitle,
            debugBreakpointEntities = entities,
            view = view,
            modifier = Modifier.focusRequester(defaultFocusRequester),
          )
        }
        // The Exceptions header gets an empty list, so it shows no count and no checkbox, only the
        // add button.
        if (canCreateAnExceptionBreakpoint()) {
          BreakpointGroupHeader("Exceptions", emptyList()) { addExceptionBreakpoint(pluginScope) }
        }
      }
    }
  }
}

@Composable
internal fun NoriaContext.canCreateAnExceptionBreakpoint(): Boolean {
  // Returns true as soon as any service lists a supported debugger with an exception breakpoint
  // factory. Services without a supported-debugger list are skipped.
  val services = memo { Service.all() }
  if (services.isEmpty()) {
    return false
  }
  for (service in services) {
    val supportedDebuggers = service.supportedDebuggers ?: continue
    val debuggerId = supportedDebuggers.firstNotNullOfOrNull { debuggerId ->
      debuggerId.takeIf {
        debuggerId.exceptionBreakpointFactory != null
      }
    }
    if (debuggerId != null) {
      return true
    }
  }
  return false
}

@Composable
internal fun ColumnScope.BreakpointTree(
  groupTitle: String,
  debugBreakpointEntities: List<DebugBreakpointEntity>,
  view: BreakpointsTabEntity,
  modifier: Modifier = Modifier,
  showGroupNode: Boolean = false,
) {
  // An empty group still applies the caller's modifier, including its focus requester, to an empty
  // focus group instead of building a tree.
  if (debugBreakpointEntities.isEmpty()) {
    Box(modifier = modifier.focusGroup())
  }
  else {
    // Drops entities whose breakpoint cannot be unwrapped or has no renderer. compareBy puts null
    // keys first, so non-line breakpoints come before line breakpoints. Files compare as strings
    // and lines numerically, so "a/b.kt":10 sorts before "a/c.kt":2.
    val treeItems = debugBreakpointEntities
      .mapNotNull { entity -> entity.debugBreakpoint.unwrap()?.let { breakpoint -> breakpoint to entity } }
      .filter { getRenderer(it.first.breakpointType) != null }
      .sortedWith(compareBy<Pair<FleetBreakpoint, DebugBreakpointEntity>>(
        { (it.first as? LineBreakpoint)?.file?.toString() },
        { (it.first as? LineBreakpoint)?.line },
      ))
      .map { (breakpoint, entity) ->
        TreeItem(entity, entity, renderer = BreakpointsViewBreakpointTreeTreeItemsClosure5x1(entity, breakpoint))
      }
    // the group node is titled by the renderer, falling back to the breakpoint type id
    val rootNodeItem = if (showGroupNode) {
      // Safe to call first() here, because the empty case returned earlier.
      val breakpointType = debugBreakpointEntities.first().debugBreakpoint.breakpointType
      breakpointType?.let { getRenderer(it)?.groupTitle } ?: breakpointType?.id
    }
    else {
      null
    }
    // Without a group node the root is keyed "root", holds Unit, and is invisible and
    // unselectable, so the breakpoints appear as top-level rows. It is expanded from the start so
    // its children are shown.
    val root = TreeItem(
      rootNodeItem ?: "root",
      rootNodeItem ?: Unit,
      allowHasChildren = true,
      isVisible = rootNodeItem != null,
      initialIsExpanded = true,
      isSelectable = rootNodeItem != null,
      children = { treeItems },
      content = { _, _ ->
        UiText(rootNodeItem.orEmpty(), style = TextStyleKeys.defaultSemiBold)
        BreakpointGroupCheckbox(debugBreakpointEntities)
      }
    )
    val window = getCurrent(localWindowEntity)
    val pluginScope = getCurrent(localPluginScope)
    // Single selection only. Tree state is kept durably per view and per group title, so expansion
    // and selection survive re-rendering. Both selection and activation navigate to the chosen
    // breakpoints.
    val treeModel = treeModel(
      root,
      TreeViewOptions(
        canSelectMultiple = false,
        selectionRequiresMetaKey = queryFrontendSettings(FleetFrontendSettingsKeys.filesKeyboardNavigation) == FilesKeyboardNavigation.Select,
        canExpandMultipleRoots = false,
        keepFocus = true,
        indentBranchesAndLeaves = true,
        rowContentSpacing = defaultListItemSpacing(),
      ),
      durableState(view, "breakpointsTree: $groupTitle") { TreeState(emptySet()) },
      onSelect = { items, _ -> navigateToBreakpoints(items, pluginScope, ShowOpts(window = window)) }
    ) { items, _ ->
      navigateToBreakpoints(items, pluginScope, ShowOpts(window = window))
    }
    treeView(
      treeModel = treeModel,
      direction = ScrollDirection.VERTICAL,
      modifier = modifier.focusGroup()
        .focusData(BreakpointsViewBreakpointTreeClosure(treeModel))
        .contextActions(*listOf(deleteBreakpointAction(), toggleDebugBreakpointEnabledAction()).toTypedArray()),
    )
  }
}

internal fun navigateToBreakpoints(items: List<TreeItem<*>>, pluginScope: PluginScope, showOpts: ShowOpts): Propagate {
  // Items that are not breakpoint entities, such as a visible group node, are ignored. Line
  // breakpoints open their file with the caret on the breakpoint's line.
  val locations = items.map { it.item }.filterIsInstance<DebugBreakpointEntity>().mapNotNull { breakpointEntity ->
    when (val breakpoint = breakpointEntity.debugBreakpoint.unwrap()) {
      is LineBreakpoint -> ViewLocation(fileViewId, FileViewLocation(breakpoint.file.navigationLocation(), listOf(NavigationCaretPosition.LineColumn(breakpoint.line))))
      else -> {
        // Any other breakpoint, or one that fails to unwrap, navigates to the entity's address
        // when there is one; otherwise it is skipped.
        breakpointEntity.address?.let { address ->
          ViewLocation(fileViewId, FileViewLocation(address.navigationLocation()))
        }
      }
    }
  }
  // Navigation runs in a saga on the plugin scope, opening each location in turn with the same
  // show options.
  if (locations.isNotEmpty()) {
    pluginScope.saga {
      locations.forEach { location ->
        navigate(location = location, showOpts = showOpts)
      }
    }
    // STOP marks the event as handled; CONTINUE is returned when nothing was navigable, so the
    // event can propagate further.
    return Propagate.STOP
  }
  else {
    return Propagate.CONTINUE
  }
}

@Composable
internal fun ColumnScope.BreakpointGroupHeader(
  groupTitle: String,
  debugBreakpointEntities: List<DebugBreakpointEntity>,
  addBreakpointHandler: (HandlerScope.() -> Unit)? = null
) {
  Row(modifier = Modifier.padding(start = 8.dp, top = 8.dp, end = 12.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
    UiText(groupTitle, style = TextStyleKeys.defaultSemiBold)
    // The count is hidden for an empty group, such as the Exceptions header.
    if (debugBreakpointEntities.isNotEmpty()) {
      Spacer(modifier = Modifier.width(4.dp))
      UiText(debugBreakpointEntities.size.toString(), color = theme[ThemeKeys.textSecondary])
    }
    // The add button is drawn only when a handler is supplied.
    addBreakpointHandler?.let { addBreakpointAction ->
      Spacer(modifier = Modifier.width(4.dp))
      withTooltip("Add", content = BreakpointsViewBreakpointGroupHeaderClosure1x1x1(addBreakpointAction))
    }
    // The weighted spacer pushes the group checkbox to the right edge of the header.
    Spacer(modifier = Modifier.weight(1f))
    BreakpointGroupCheckbox(debugBreakpointEntities)
  }
}

@Composable
internal fun NoriaContext.BreakpointGroupCheckbox(debugBreakpointEntities: List<DebugBreakpointEntity>) {
  // An empty list renders no checkbox at all.
  if (debugBreakpointEntities.isNotEmpty()) {
    val hasEnabled = debugBreakpointEntities.any {
      it.debugBreakpoint.enabled
    }
    val hasDisabled = debugBreakpointEntities.any {
      !it.debugBreakpoint.enabled
    }
    // Enabled flags [true, false] give Partial, all true give Checked, and all false, or any mix
    // without true, give Unchecked.
    val allBreakpointCheckboxState = if (hasEnabled && hasDisabled) {
      CheckboxState.Partial
    }
    else if (hasEnabled) {
      CheckboxState.Checked
    }
    else {
      CheckboxState.Unchecked
    }
    val pluginScope = getCurrent(localPluginScope)
    val colors = ignoreFocusCheckboxColors()
    TriStateCheckbox(allBreakpointCheckboxState, {
      // unchecked and partial groups get all breakpoints enabled, a checked group gets them all disabled
      when (allBreakpointCheckboxState) {
        CheckboxState.Unchecked -> setBreakpointsEnabled(pluginScope, debugBreakpointEntities, true)
        CheckboxState.Partial -> {
          // Only the disabled entities are written, so the already enabled ones are not changed
          // again.
          val entitiesToEnable = debugBreakpointEntities.filter {
            !it.debugBreakpoint.enabled
          }
          setBreakpointsEnabled(pluginScope, entitiesToEnable, true)
        }
        else -> {
          setBreakpointsEnabled(pluginScope, debugBreakpointEntities, false)
        }
      }
    },
                     colors = colors)
  }

}

/**
 * The change is scheduled asynchronously on the plugin scope, so the checkboxes reflect the new
 * state only after it is applied. Each entity is updated through setEnabled inside a shared block.
 */
internal fun setBreakpointsEnabled(
  pluginScope: PluginScope,
  breakpointsEntities: List<DebugBreakpointEntity>,
  enable: Boolean,
) {
  pluginScope.changeAsync {
    shared {
      breakpointsEntities.forEach { breakpointEntity ->
        breakpointEntity.setEnabled(enable)
      }
    }
  }
}

@Composable
internal fun RowScope.BreakpointTreeItemContent(
  breakpointEntity: DebugBreakpointEntity,
  colors: ItemCellColors,
) {
  // Renders nothing when the breakpoint cannot be unwrapped or its type has no renderer.
  val breakpoint = breakpointEntity.debugBreakpoint.unwrap() ?: return
  val renderer = getRenderer(breakpoint.breakpointType) ?: return
  // The icon depends on whether the entity is registered; when the renderer gives no icon, the
  // spacer after it is skipped too.
  renderer.getIcon(breakpoint, breakpointEntity.registered)?.let { icon ->
    Icon(icon, paletteKey = colors.palette)
    Spacer(modifier = Modifier.width(4.dp))
  }
  val title = renderer.getTitle(breakpoint)
  // Uses the renderer's title color key when it gives one, and the primary text color otherwise.
  val textColor = run {
    val breakpointColor = renderer.getTitleColor(breakpoint)
    if (breakpointColor != null)
      theme[breakpointColor]
    else
      theme[ThemeKeys.textPrimary]
  }
  // The title row takes all remaining width, keeping the settings view and checkbox at the right
  // end.
  withModifier(Modifier.weight(1f)) {
    Row(content = BreakpointsViewBreakpointTreeItemContentClosure1x1(title, textColor, renderer, breakpoint, colors))
  }

  // Entering the trailing row moves focus to the checkbox through this requester.
  val breakpointCheckboxFocusRequester = remember { FocusRequester() }

  Row(modifier = Modifier.defaultFocusOnEnter(breakpointCheckboxFocusRequester), verticalAlignment = Alignment.CenterVertically) {
    // A renderer that offers a settings view gets its own focus group, followed by a small spacer
    // before the checkbox.
    renderer.settingsView(breakpointEntity)?.let { renderFn ->
      withModifier(Modifier.focusGroup(), BreakpointsViewBreakpointTreeItemContentClosure2x1x1(renderFn))
      Spacer(modifier = Modifier.width(2.dp))
    }
    val pluginScope = getCurrent(localPluginScope)
    val enabled = breakpoint.enabled
    val checkboxColors = ignoreFocusCheckboxColors()
    // The checkbox shows the breakpoint's enabled flag and writes the clicked value for this one
    // entity.
    Checkbox(enabled, { checked ->
      setBreakpointsEnabled(pluginScope, listOf(breakpointEntity), checked)
    }, Modifier.focusRequester(breakpointCheckboxFocusRequester), checkboxColors)
  }
}

@Composable
private fun NoriaContext.ignoreFocusCheckboxColors(): CheckboxColors {
  // Delegates every color to the default checkbox colors, but with the focus flag cleared, so
  // checkboxes inside focused tree rows are not drawn in their focused colors.
  return object : CheckboxColors {
    /**
     * The default colors are resolved once when this object is created and reused by every
     * override.
     */
    private val defaultCheckboxColors = with(CheckboxDefaults) { colors() }

    @Composable
    override fun NoriaContext.borderColor(checkboxState: CheckboxState, interactionState: InteractionState): Color {
      return with(defaultCheckboxColors) { borderColor(checkboxState, interactionState.ignoreFocus()) }
    }

    @Composable
    override fun NoriaContext.boxColor(checkboxState: CheckboxState, interactionState: InteractionState): Color {
      return with(defaultCheckboxColors) { boxColor(checkboxState, interactionState.ignoreFocus()) }
    }

    @Composable
    override fun NoriaContext.iconColor(checkboxState: CheckboxState, interactionState: InteractionState): Color {
      return with(defaultCheckboxColors) { iconColor(checkboxState, interactionState.ignoreFocus()) }
    }

    @Composable
    override fun NoriaContext.contentColor(checkboxState: CheckboxState, interactionState: InteractionState): Color {
      return with(defaultCheckboxColors) { contentColor(checkboxState, interactionState.ignoreFocus()) }
    }

    @Composable
    override fun NoriaContext.focusRingColor(checkboxState: CheckboxState): Color {
      // The focus ring color takes no interaction state, so it is passed through unchanged.
      return with(defaultCheckboxColors) { focusRingColor(checkboxState) }
    }

    // the same state without keyboard focus, so the checkbox never takes focused colors
    private fun InteractionState.ignoreFocus(): InteractionState {
      // Disabled carries no focus flag and is returned as it is.
      return when (val state = this) {
        InteractionState.Disabled -> InteractionState.Disabled
        is InteractionState.Hovered -> state.copy(false)
        is InteractionState.Idle -> state.copy(false)
        is InteractionState.Pressed -> state.copy(false)
      }
    }
  }
}

/**
 * Does nothing for an entity that no longer exists. Otherwise it copies the breakpoint data with
 * the new flag and writes the attribute, so it must run inside a change scope, as
 * setBreakpointsEnabled provides.
 */
fun DebugBreakpointEntity.setEnabled(enabled: Boolean) {
  if (exists()) {
    val breakpointData = debugBreakpoint.copy(enabled = enabled)
    requireChangeScope {
      set(this@setEnabled, DebugBreakpointEntity.debugBreakpointAttr, breakpointData)
    }
  }
}

/**
 * Opens the goto panel with the exception selection provider, using the handler's action context.
 */
internal fun HandlerScope.addExceptionBreakpoint(pluginScope: PluginScope) {
  performGotoPanelAction(listOf(SelectExceptionGotoProvider.ID), pluginScope, actionContext)
}
