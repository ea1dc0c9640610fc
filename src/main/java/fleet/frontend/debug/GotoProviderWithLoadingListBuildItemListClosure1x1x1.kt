/*
 * Adds one separator row to the goto list being built.
 */
package fleet.frontend.debug

import noria.ui.components.list.ListItem

internal object GotoProviderWithLoadingListBuildItemListClosure1x1x1 : (MutableList<ListItem<GotoItem>>) -> Unit {
  override fun invoke(items: MutableList<ListItem<GotoItem>>) {
    items.separator()
  }
}
