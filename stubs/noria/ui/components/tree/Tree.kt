// Stand-in for the host IDE: noria's tree component.
package noria.ui.components.tree

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.Matcher
import fleet.compose.theme.components.itemCellColors
import fleet.host.ui.Ui
import fleet.host.ui.ui
import noria.ClosureContext
import noria.NoriaContext
import noria.StateCell
import noria.model.ActionContext
import noria.model.Propagate
import noria.model.components.TreePath
import noria.model.components.TreeState
import noria.model.components.select
import noria.ui.components.keyedChild
import noria.ui.components.list.SpeedSearchOptions
import noria.ui.core.FadeOptions
import noria.ui.core.ScrollDirection
import noria.ui.events.HandlerScope

data class TreeItemOpts(
  override val isCursor: Boolean = false, val isHovered: Boolean = false, val isToggleable: Boolean = false,
  override val matcher: Matcher? = null,
) : ItemOpts

class TreeItem<out T>(
  val key: Any?, val item: T, val title: String? = null, val hasChildren: Boolean = false, val autoExpand: Boolean = false,
  val selectable: Boolean = true, val children: ClosureContext.() -> List<TreeItem<*>> = { emptyList() },
  val onExpand: (ClosureContext.(ActionContext) -> Unit)? = null, val isVisible: Boolean = true,
  val renderer: NoriaContext.(TreePath, TreeItemOpts) -> Unit,
) {
  constructor(
    key: Any?, item: T, title: String?, hasChildren: Boolean, itemRenderer: NoriaContext.(TreePath, TreeItemOpts) -> Unit,
    searchText: String? = null, expanded: Boolean = false, selectable: Boolean = true,
    childItems: ClosureContext.() -> List<TreeItem<*>> = { emptyList() },
  ) : this(key, item, searchText ?: title, hasChildren, expanded, selectable, childItems, null, true, itemRenderer)

  constructor(
    key: Any?, item: T, name: String? = null, initiallyOpen: Boolean, canExpand: Boolean, bold: Boolean = false,
    children: ClosureContext.() -> List<TreeItem<*>>, renderer: NoriaContext.(TreePath, TreeItemOpts) -> Unit,
  ) : this(key, item, name, canExpand, initiallyOpen, true, children, null, true, renderer)

  constructor(
    key: Any?, item: T, allowHasChildren: Boolean, isVisible: Boolean = true, initialIsExpanded: Boolean = false,
    isSelectable: Boolean = true, children: ClosureContext.() -> List<TreeItem<*>> = { emptyList() },
    content: RowScope.(TreeItemOpts, ItemCellColors) -> Unit,
  ) : this(key, item, null, allowHasChildren, initialIsExpanded, isSelectable, children, null, isVisible, { path, opts ->
    TreeItemDecoration(path, opts, { o: ItemOpts -> itemCellColors(o) }) { _, o, colors -> content(o, colors) }
  })
}

data class TreeViewOptions(
  val canSelectMultiple: Boolean = false, val selectionRequiresMetaKey: Boolean = false,
  val canExpandMultipleRoots: Boolean = true, val keepFocus: Boolean = false, val indentBranchesAndLeaves: Boolean = false,
  val rowContentSpacing: Dp? = null, val showToolbar: Boolean = false,
  val speedSearchOptions: SpeedSearchOptions = SpeedSearchOptions.None, val footerOptions: FadeOptions? = null,
  val spacing: Dp? = null, val itemSpacing: Dp? = null, val defaultItemSpacing: Dp? = null,
  val defaultListItemSpacing: Dp? = null, val showRootItem: Boolean = true,
)

internal class TreeMemory {
  val collapsed = HashSet<TreePath>()
  val autoOpened = HashSet<TreePath>()
}

class TreeModel<out T> internal constructor(
  val root: TreeItem<T>, val options: TreeViewOptions, val state: StateCell<TreeState>, internal val memory: TreeMemory,
  internal val onSelect: (List<TreeItem<*>>, HandlerScope) -> Unit,
  internal val onConfirm: (List<TreeItem<*>>, HandlerScope) -> Unit,
) {
  val rootPath: TreePath get() = TreePath(root.key, null)

  fun select(path: TreePath) {
    for (parent in generateSequence(path.parent) { it.parent }.toList().asReversed()) {
      val item = itemAt(parent) ?: break
      if (!isExpanded(item, parent, state.read())) open(item, parent, ActionContext())
    }
    state.update { it.select(path) }
  }

  fun expand(path: TreePath) {
    val item = itemAt(path) ?: return
    if (!isExpanded(item, path, state.read())) open(item, path, ActionContext())
  }

  fun cancelSearch() {}

  val selectedItems: List<TreeItem<T>>
    @Suppress("UNCHECKED_CAST")
    get() = listOfNotNull(itemAt(state.read().cursor) as TreeItem<T>?)

  fun itemAt(path: TreePath?): TreeItem<*>? {
    val keys = generateSequence(path) { it.parent }.map { it.key }.toList().asReversed()
    if (keys.isEmpty() || keys[0] != root.key) return null
    var item: TreeItem<*> = root
    for (key in keys.drop(1)) item = item.children(ClosureContext).firstOrNull { it.key == key } ?: return null
    return item
  }

  internal fun isRoot(path: TreePath) = path.parent == null

  /** Open: a hidden root, an expanded or auto-expanded item, or an item above the cursor. */
  internal fun isExpanded(item: TreeItem<*>, path: TreePath, state: TreeState): Boolean =
    (isRoot(path) && !(options.showRootItem && root.isVisible)) ||
    item.hasChildren && (path in state.expansions || item.autoExpand && path !in memory.collapsed || above(path, state.cursor))

  private fun above(path: TreePath, cursor: TreePath?) = generateSequence(cursor?.parent) { it.parent }.any { it == path }

  internal fun open(item: TreeItem<*>, path: TreePath, actionContext: ActionContext) {
    memory.collapsed.remove(path)
    state.update { if (path in it.expansions) it else it.copy(expansions = it.expansions + path) }
    item.onExpand?.invoke(ClosureContext, actionContext)
  }

  internal fun close(item: TreeItem<*>, path: TreePath) {
    if (item.autoExpand) memory.collapsed.add(path)
    state.update { it.copy(cursor = if (above(path, it.cursor)) path else it.cursor, expansions = it.expansions - path) }
  }
}

/** `popupMenuItems` is taken as a select handler and `onClickPopup` as a confirm handler, as the plug-in uses them. */
fun <T> NoriaContext.treeModel(
  root: TreeItem<T>, options: TreeViewOptions = TreeViewOptions(), state: StateCell<TreeState>,
  pathMapper: ((ClosureContext, TreePath) -> Any?)? = null,
  onSelect: ((List<TreeItem<*>>, HandlerScope) -> Unit)? = null,
  onConfirm: (HandlerScope.(List<TreeItem<*>>) -> Propagate)? = null,
  builder: (HandlerScope.(List<TreeItem<*>>) -> Propagate)? = null,
  popupMenuItems: (HandlerScope.(List<TreeItem<*>>) -> Unit)? = null,
  onClickPopup: (HandlerScope.(List<TreeItem<*>>) -> Propagate)? = null,
  confirm: ((List<TreeItem<*>>, HandlerScope) -> Any?)? = null,
): TreeModel<T> {
  val memory = ui.let { it.slot(it.nextKey("treeModel")) { TreeMemory() } }
  return TreeModel(
    root, options, state, memory,
    onSelect = { items, scope ->
      onSelect?.invoke(items, scope)
      popupMenuItems?.invoke(scope, items)
    },
    onConfirm = { items, scope ->
      onConfirm?.invoke(scope, items)
      builder?.invoke(scope, items)
      onClickPopup?.invoke(scope, items)
      confirm?.invoke(items, scope)
    },
  )
}

private fun Ui.treeRow(model: TreeModel<*>, item: TreeItem<*>, path: TreePath, state: TreeState) {
  val expanded = model.isExpanded(item, path, state)
  if (expanded && item.autoExpand && path !in state.expansions && model.memory.autoOpened.add(path)) {
    item.onExpand?.invoke(ClosureContext, ActionContext())
  }
  val row = keyedChild("treeitem", path) {
    item.renderer(this, path, TreeItemOpts(isCursor = state.cursor == path))
    if (expanded) treeChildren(model, item, path, state)
  }
  if (state.cursor == path) row.flags.add("selected")
  if (expanded) row.flags.add("expanded")
  if (item.selectable) {
    row.on("select") {
      model.select(path)
      model.onSelect(listOf(item), this)
    }
    row.on("confirm") {
      model.select(path)
      model.onConfirm(listOf(item), this)
    }
  }
  if (item.hasChildren) {
    row.on("expand") {
      if (model.isExpanded(item, path, model.state.read())) model.close(item, path) else model.open(item, path, actionContext)
    }
  }
}

private fun Ui.treeChildren(model: TreeModel<*>, item: TreeItem<*>, path: TreePath, state: TreeState) {
  for (child in item.children(ClosureContext)) treeRow(model, child, TreePath(child.key, path), state)
}

fun NoriaContext.treeView(treeModel: TreeModel<*>, direction: ScrollDirection? = null, modifier: Modifier = Modifier, scrollDirection: ScrollDirection? = null) {
  ui.child("tree", null, modifier) {
    val state = treeModel.state.read()
    val rootPath = treeModel.rootPath
    if (treeModel.options.showRootItem && treeModel.root.isVisible) treeRow(treeModel, treeModel.root, rootPath, state)
    else treeChildren(treeModel, treeModel.root, rootPath, state)
  }
}

@JvmName("treeViewOf")
fun treeView(ctx: NoriaContext, treeModel: TreeModel<*>, direction: ScrollDirection? = null, modifier: Modifier = Modifier) =
  ctx.treeView(treeModel, direction, modifier)

fun NoriaContext.TreeView(model: TreeModel<*>) = treeView(model)

@JvmName("TreeItemDecorationPlain")
fun NoriaContext.TreeItemDecoration(
  treePath: TreePath, opts: TreeItemOpts, colorsProvider: (Any?, Any?) -> Unit, modifier: Modifier = Modifier,
  content: RowScope.(TreePath, TreeItemOpts, ItemCellColors) -> Unit,
) = TreeItemDecoration(treePath, opts, { o: ItemOpts -> itemCellColors(o) }, modifier, content)

fun NoriaContext.TreeItemDecoration(
  treePath: TreePath, opts: TreeItemOpts, colorsProvider: NoriaContext.(ItemOpts) -> ItemCellColors,
  modifier: Modifier = Modifier, content: RowScope.(TreePath, TreeItemOpts, ItemCellColors) -> Unit,
) {
  val colors = colorsProvider(opts)
  ui.child("row", null, modifier) { content(treePath, opts, colors) }
}

fun NoriaContext.defaultTreeItemDecorationModifier(): Modifier = Modifier

fun NoriaContext.defaultTreeItemStartPadding(): Dp = 8.dp

fun NoriaContext.defaultTreeItemEndPadding(): Dp = 8.dp
