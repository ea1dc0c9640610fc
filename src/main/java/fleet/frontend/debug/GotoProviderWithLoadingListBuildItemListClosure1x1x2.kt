package fleet.frontend.debug

import fleet.frontend.ui.gotoPanel.GotoMatcher
import noria.ui.components.list.ListItem

// The items, then the action rows, then "Loading…" while the search goes on; groups are separated
internal class GotoProviderWithLoadingListBuildItemListClosure1x1x2<T>(
  private val result: GotoProviderWithLoadingListResult<T>,
  private val matcher: GotoMatcher,
  private val gotoProvider: GotoProviderWithLoadingList<T>,
) : (MutableList<ListItem<GotoItem>>, () -> Unit) -> Unit {
  override fun invoke(items: MutableList<ListItem<GotoItem>>, newGroup: () -> Unit) {
    items.addItems(result.items, matcher, gotoProvider)
    // The action group is started even when there are no items.
    newGroup()
    items.addActions(result.actions, matcher)
    // Once the search is complete, the loading row and its group are left out.
    if (!result.completed) {
      newGroup()
      items.add(loading())
    }
  }
}
