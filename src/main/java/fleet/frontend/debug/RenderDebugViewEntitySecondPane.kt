package fleet.frontend.debug

import androidx.compose.ui.Modifier
import fleet.common.debug.suspension
import fleet.compose.foundation.focusBindingGroup
import fleet.frontend.navigation.ViewEntity
import noria.NoriaContext
import noria.impl.RTenterScope
import noria.impl.RTexitScope

internal class RenderDebugViewEntitySecondPane(private val debugViewEntity: DebugViewEntity, private val viewEntity: ViewEntity<*>) : Function1<NoriaContext, Unit> {
  override fun invoke(nc: NoriaContext) {
    debugViewEntity.selectedSession?.let { selectedSession ->
      if (selectedSession.suspension == null) {
        RTenterScope(nc, 405)
        nc.noSuspensionPlaceholder(selectedSession)
        RTexitScope(nc)
      }
      else {
        RTenterScope(nc, 406)
        nc.VariablesView(viewEntity, selectedSession, Modifier.focusBindingGroup(DebugViewFocusPlace.Watches))
        RTexitScope(nc)
      }
    }
  }
}
