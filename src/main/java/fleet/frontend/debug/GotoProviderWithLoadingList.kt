package fleet.frontend.debug

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import fleet.compose.theme.ThemeKey
import fleet.frontend.ui.gotoPanel.GotoProvider
import fleet.frontend.ui.gotoPanel.GotoProviderSearchOption
import fleet.frontend.ui.triggers.DebugActionIds
import fleet.multiplatform.shims.AtomicRef

import noria.OptOutFromScopes
import noria.StateCell
import noria.remember
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionPresentation
import noria.model.CommonTrigger
import noria.model.Propagate
import noria.ui.withModifier
import noria.ui.components.FocusTargetScope
import noria.ui.components.list.ListActions
import noria.ui.components.list.ListModel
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
          Propagate.CONTINUE
        }
      ),
      GotoProviderWithLoadingListResultContentClosure2(result, this@GotoProviderWithLoadingList, confirmed, this),
    )
  }

  open fun onConfirm(actionContext: ActionContext, confirmedItem: T) {}
  open fun onCancel(actionContext: ActionContext) {}

  abstract fun itemName(item: T): String

  abstract fun emptyText(): String

  open fun itemIcon(item: T): ThemeKey<String>? = null
  open fun tailText(item: T): String? = null
}
