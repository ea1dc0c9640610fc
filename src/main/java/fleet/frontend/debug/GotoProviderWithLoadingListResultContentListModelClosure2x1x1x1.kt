/*
 * Handles confirmation in the list. It acts only when exactly one GotoItem is confirmed. An action
 * row has its action performed. An item row is passed to onConfirm, and then the dialog is closed.
 * Both cases set the shared flag first, so a later Cancel skips onCancel.
 */
package fleet.frontend.debug

import fleet.frontend.ui.layout.closeDialogAction
import fleet.multiplatform.shims.AtomicRef

import noria.model.performAction
import noria.model.Propagate
import noria.ui.events.HandlerScope

internal class GotoProviderWithLoadingListResultContentListModelClosure2x1x1x1<T>(
  private val confirmed: AtomicRef<Boolean>,
  private val owner: GotoProviderWithLoadingList<T>,
) : (HandlerScope, List<Any>) -> Propagate {
  override fun invoke(
    listModelScope: HandlerScope,
    confirmedItems: List<Any>,
  ): Propagate {
    // With zero or two confirmed entries, singleOrNull gives null and the else branch does
    // nothing.
    when (val confirmedItem = confirmedItems.singleOrNull() as GotoItem?) {
      is GotoItem.Action -> {
        confirmed.set(true)
        listModelScope.actionContext.performAction(confirmedItem.action)
      }
      is GotoItem.Item<*> -> {
        confirmed.set(true)
        @Suppress("UNCHECKED_CAST")
        owner.onConfirm(
          listModelScope.actionContext,
          confirmedItem.item as T
        )
        listModelScope.actionContext.performAction(closeDialogAction)
      }
      else -> {}
    }
    // STOP is returned in every case, including ignored ones, so the confirm event never
    // propagates further.
    return Propagate.STOP
  }
}
