/*
 * A base class for goto providers whose result is shown as a list of items, filtered actions,
 * separators and a loading row. resultContent wraps the list content in a Cancel action. That
 * action and the content closure share one confirmed flag, so onCancel is skipped once an item has
 * been confirmed. Subclasses supply the item name and the empty-list text, and may add an icon,
 * tail text and the onConfirm and onCancel hooks. The private helpers turn items and action data
 * into keyed list rows.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.theme.ThemeKey
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.Trim
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.compose.theme.components.itemCellColors
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.ui.gotoPanel.GotoMatcher
import fleet.frontend.ui.gotoPanel.GotoProvider
import fleet.frontend.ui.gotoPanel.GotoProviderSearchOption
import fleet.frontend.ui.gotoPanel.gotoPanelListCell
import fleet.frontend.ui.gotoPanel.gotoPanelPadding
import fleet.frontend.ui.triggers.DebugActionIds
import fleet.multiplatform.shims.AtomicRef
import fleet.util.updateSeparating

import noria.NoriaContext
import noria.OptOutFromScopes
import noria.StateCell
import noria.memo
import noria.remember
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionPresentation
import noria.model.CommonTrigger
import noria.model.Propagate
import noria.ui.withModifier
import noria.ui.components.FocusTargetScope
import noria.ui.components.list.ListActions
import noria.ui.components.list.ListItem
import noria.ui.components.list.ListModel
import noria.ui.components.list.defaultListCell
import noria.ui.core.contextActions

abstract class GotoProviderWithLoadingList<T> : GotoProvider<GotoProviderWithLoadingListResult<T>> {

  @OptOutFromScopes
  @Composable
  override fun FocusTargetScope.resultContent(
    result: GotoProviderWithLoadingListResult<T>,
    options: Map<GotoProviderSearchOption, StateCell<Boolean>>,
    onRenderLastItem: (ListModel<*>, ListActions<*>) -> Unit,
  ) {

    // Set once an item is confirmed, so that cancelling afterwards does not call onCancel
    val confirmed = remember { AtomicRef(false) }

    // The Cancel action is attached as a context action around the whole result content, so it
    // fires wherever focus is inside it, while the content closure receives the same confirmed
    // reference to set on confirmation.
    withModifier(
      Modifier.contextActions(
        Action(
          id = DebugActionIds.CancelProvider.id,
          presentation = ActionPresentation("Cancel Provider"),
          bindings = setOf(CommonTrigger.Cancel),
        ) { actionContext ->
          if (!confirmed.get()) {
            onCancel(actionContext)
          }
          // CONTINUE lets the Cancel trigger keep propagating to other handlers after onCancel has
          // run or been skipped.
          Propagate.CONTINUE
        }
      ),
      GotoProviderWithLoadingListResultContentClosure2(result, this@GotoProviderWithLoadingList, confirmed, this),
    )
  }

  /**
   * Both hooks default to no-ops; the list-model closure calls onConfirm with the chosen item and
   * then closes the dialog.
   */
  open fun onConfirm(actionContext: ActionContext, confirmedItem: T) {}
  open fun onCancel(actionContext: ActionContext) {}

  /**
   * The returned name is both the rendered, match-highlighted title and the plain simpleText of
   * the row.
   */
  abstract fun itemName(item: T): String

  /**
   * This text is shown by the content closure in place of the list when there are no items.
   */
  abstract fun emptyText(): String

  /**
   * Returning null for the icon or the tail text omits that element together with its spacer.
   */
  open fun itemIcon(item: T): ThemeKey<String>? = null
  open fun tailText(item: T): String? = null
}

@Composable
internal fun <T> NoriaContext.buildItemList(result: GotoProviderWithLoadingListResult<T>, matcher: GotoMatcher, gotoProvider: GotoProviderWithLoadingList<T>): List<ListItem<GotoItem>> =
  memo {
    // The list is built inside memo and filled by updateSeparating with the two closures, so
    // callers get a ready List rather than building one per call.
    buildList {
      updateSeparating(
        GotoProviderWithLoadingListBuildItemListClosure1x1x1,
        GotoProviderWithLoadingListBuildItemListClosure1x1x2(result, matcher, gotoProvider)
      )
    }
  }

/**
 * Every item gets a row, in input order, without filtering: the matcher is only used to highlight
 * text, unlike addActions, which drops non-matching actions.
 */
internal fun <T> MutableList<ListItem<GotoItem>>.addItems(
  items: List<T>,
  matcher: GotoMatcher,
  gotoProvider: GotoProviderWithLoadingList<T>
) {
  for (item in items) {
    add(gotoProvider.listItem(matcher, item))
  }
}

internal fun MutableList<ListItem<GotoItem>>.addActions(actions: List<ActionData>, matcher: GotoMatcher) {
  // Actions keep their original order; an action whose title does not match is left out entirely.
  // For example, with actions "Start" and "Stop", a matcher that matches only "Stop" yields one
  // row.
  addAll(actions.filter { matcher.matches(it.title) }.map { listActionItem(matcher, it) })
}

internal fun MutableList<ListItem<GotoItem>>.separator() {
  // a fresh key per separator, so several of them can live in one list
  add(ListItem(Any(), GotoItem.Separator, SeparatorHeightKey, false, null, content = GotoProviderWithLoadingListSeparatorClosure))
}

/**
 * The object GotoItem.Loading serves as both key and data, so every loading row carries the same
 * key.
 */
internal fun loading() =
  ListItem<GotoItem>(GotoItem.Loading, GotoItem.Loading, LoadingHeightKey, false, null, content = {
    Row(modifier = Modifier.padding(horizontal = gotoPanelPadding).height(16.dp), verticalAlignment = Alignment.CenterVertically) {
      UiText("Loading…", color = theme[ThemeKeys.textTertiary])
    }
  })

private fun <T> GotoProviderWithLoadingList<T>.listItem(
  matcher: GotoMatcher,
  item: T,
): ListItem<GotoItem> {
  val title = itemName(item)
  val gotoItem = GotoItem.Item(item)
  // Key and data are the same GotoItem.Item, so row identity follows the wrapped item's equality.
  return ListItem(
    key = gotoItem,
    data = gotoItem,
    height = DefaultDebugHeightKey,
    extraKey = true,
    simpleText = title,
    content = { opts ->
      gotoPanelListCell(
        opts = opts,
        content = { colors ->
          val icon = this@listItem.itemIcon(item)
          if(icon != null) {
            // The spacer is added only together with an icon, so the title is not indented when
            // there is none.
            Icon(icon, palette = colors.palette)
            Spacer(modifier = Modifier.width(4.dp))
          }
          UiText(buildStringWithMatcher(title, matcher.toMatcher(), color = colors.text), style = TextStyleKeys.Default, trim = Trim.Middle)
          val tailText = this@listItem.tailText(item)
          if(tailText != null) {
            Spacer(modifier = Modifier.width(4.dp))
            // The tail text gets the same match highlighting as the title, but in the secondary
            // text colour.
            UiText(buildStringWithMatcher(tailText, matcher.toMatcher(), color = colors.secondaryText), style = TextStyleKeys.Default, trim = Trim.Middle)
          }
        },
      )
    },
  )
}

private fun listActionItem(matcher: GotoMatcher, item: ActionData): ListItem<GotoItem> {
  // Confirming this row performs the wrapped action rather than calling onConfirm.
  val action = GotoItem.Action(item.title, item.action)
  return ListItem(
    key = action,
    data = action,
    height = DefaultDebugHeightKey,
    extraKey = true,
    simpleText = item.title,
    content = { opts ->
      defaultListCell(
        item.title,
        opts = opts.copy(matcher = matcher.toMatcher()),
        colors = { listOpts -> itemCellColors(listOpts) },
        modifier = Modifier.height(24.dp).padding(horizontal = 8.dp)
      )
    }
  )
}
