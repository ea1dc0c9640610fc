/*
 * Renders the body of a result: the inner list when there are items, otherwise a hint label with
 * the provider's empty text.
 */
package fleet.frontend.debug

import fleet.frontend.ui.gotoPanel.gotoPanelHintLabel

import noria.NoriaContext
import noria.ui.components.FocusTargetScope
import noria.ui.components.list.ListModel
import noria.ui.components.list.InnerList

internal class GotoProviderWithLoadingListResultContentClosure2x1x1x1<T>(
  private val items: List<Any>,
  private val focusScope: FocusTargetScope,
  private val listModel: ListModel<Any>,
  private val owner: GotoProviderWithLoadingList<T>,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    if (items.isNotEmpty()) {
      // ignoreFocus is passed as true, so the inner list does not take focus itself.
      focusScope.InnerList(
        listModel,
        ignoreFocus = true,
      )
    } else {
      context.gotoPanelHintLabel(text = owner.emptyText())
    }
  }
}
