package fleet.frontend.debug

import fleet.frontend.ui.gotoPanel.GotoListSeparator
import noria.NoriaContext
import noria.impl.RTenterScope
import noria.impl.RTexitScope
import noria.ui.components.list.ListItemOpts

// List item content that draws a separator row in the goto list
internal object GotoProviderWithLoadingListSeparatorClosure : (NoriaContext, ListItemOpts) -> Unit {
  override fun invoke(context: NoriaContext, opts: ListItemOpts) {
    // Scope enter and exit must stay paired around the separator call.
    context.RTenterScope(493)
    context.GotoListSeparator()
    context.RTexitScope()
  }
}
