// Stand-in for the host IDE: noria's list component.
package noria.ui.components.list

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.Matcher
import fleet.compose.theme.components.UiText
import fleet.host.ui.ui
import kotlinx.collections.immutable.PersistentSet
import kotlinx.collections.immutable.persistentHashSetOf
import noria.NoriaContext
import noria.StateCell
import noria.model.Propagate
import noria.state
import noria.ui.components.FocusTargetScope
import noria.ui.components.keyedChild
import noria.ui.core.FadeOptions
import noria.ui.events.HandlerScope

data class ListState(val cursorKey: Any?, val selection: PersistentSet<Any>)

class ListItem<T>(
  val key: Any,
  val data: T,
  height: Any,
  extraKey: Boolean,
  simpleText: String?,
  val content: NoriaContext.(ListItemOpts) -> Unit,
)

data class ListItemOpts(override val matcher: Matcher? = null, override val isCursor: Boolean = false) : ItemOpts

interface ListActions<T>

sealed class SpeedSearchOptions {
  class Default : SpeedSearchOptions()
  object None : SpeedSearchOptions()
}

data class ListViewOptions(
  val scrollbar: Boolean = false,
  val fadeOptions: FadeOptions? = null,
  val listItemSpacing: Dp? = null,
  val itemSpacing: Dp? = null,
  val suppressFillerItem: Boolean = false,
)

class ListModel<out T> internal constructor(
  val items: List<T>,
  val listState: StateCell<ListState>,
  internal val onSelect: (List<Any?>) -> Unit,
  internal val onConfirm: HandlerScope.(List<Any?>) -> Unit,
  internal val onAction: HandlerScope.(List<Any?>) -> Propagate,
  internal val renderer: NoriaContext.(Any?, ListItemOpts) -> Unit,
)

@Suppress("UNCHECKED_CAST")
fun <T> NoriaContext.listModel(
  items: List<T>,
  listState: StateCell<ListState>,
  options: ListViewOptions = ListViewOptions(),
  onSelect: (List<T>) -> Unit = {},
  onConfirm: HandlerScope.(List<T>) -> Unit = {},
  renderer: NoriaContext.(T, ListItemOpts) -> Unit = { item, _ -> UiText(item.toString()) },
  viewOptions: ListViewOptions? = null,
  itemRenderer: (NoriaContext.(T, ListItemOpts) -> Unit)? = null,
  onAction: HandlerScope.(List<T>) -> Propagate = { Propagate.CONTINUE },
): ListModel<T> = ListModel(
  items, listState,
  onSelect as (List<Any?>) -> Unit,
  onConfirm as HandlerScope.(List<Any?>) -> Unit,
  onAction as HandlerScope.(List<Any?>) -> Propagate,
  (itemRenderer ?: renderer) as NoriaContext.(Any?, ListItemOpts) -> Unit,
)

private fun keyOf(item: Any?): Any? = if (item is ListItem<*>) item.key else item

private fun dataOf(item: Any?): Any? = if (item is ListItem<*>) item.data else item

private fun NoriaContext.renderList(model: ListModel<*>) {
  ui.child("list") {
    val state = model.listState.read()
    for (item in model.items) {
      val key = keyOf(item)
      val selected = key != null && (key == state.cursorKey || key in state.selection)
      val row = keyedChild("listitem", key) {
        val opts = ListItemOpts(isCursor = key == state.cursorKey)
        if (item is ListItem<*>) item.content(this, opts) else model.renderer(this, item, opts)
      }
      if (selected) row.flags.add("selected")
      val select = {
        if (key != null) model.listState.update { ListState(key, persistentHashSetOf(key)) }
        model.onSelect(listOf(dataOf(item)))
      }
      row.on("select") { select() }
      row.on("confirm") {
        select()
        model.onConfirm(this, listOf(dataOf(item)))
        model.onAction(this, listOf(dataOf(item)))
      }
    }
  }
}

fun NoriaContext.listView(model: ListModel<*>, requestFocus: Boolean = false) = renderList(model)

fun FocusTargetScope.InnerList(model: ListModel<*>, scrollable: Boolean = false, ignoreFocus: Boolean = false) = renderList(model)

fun NoriaContext.defaultListCell(
  opts: ListItemOpts,
  colors: NoriaContext.(ItemOpts) -> ItemCellColors,
  modifier: Modifier = Modifier,
  content: RowScope.(ItemCellColors) -> Unit,
) {
  ui.child("row", null, modifier) { content(colors(opts)) }
}

fun NoriaContext.defaultListCell(text: String, opts: ListItemOpts, colors: NoriaContext.(ItemOpts) -> ItemCellColors, modifier: Modifier = Modifier) =
  defaultListCell(opts, colors, modifier) { UiText(text) }

fun NoriaContext.defaultListItemSpacing(): Dp = 2.dp

fun NoriaContext.defaultListState(): StateCell<ListState> = state { ListState(null, persistentHashSetOf()) }
