/*
 * Renders the outer split's second pane for the selected session. It shows either a placeholder or
 * the variables view. With no session selected, it draws nothing.
 */
package fleet.frontend.debug

import androidx.compose.ui.Modifier
import fleet.common.debug.suspension
import fleet.compose.foundation.focusBindingGroup
import fleet.frontend.navigation.ViewEntity
import noria.NoriaContext
import noria.impl.RTenterScope
import noria.impl.RTexitScope

internal class RenderDebugViewEntitySecondPane(private val debugViewEntity: DebugViewEntity, private val viewEntity: ViewEntity<*>) : Function1<NoriaContext, Unit> {
  override fun invoke(context: NoriaContext) {
    debugViewEntity.selectedSession?.let { selectedSession ->
      if (selectedSession.suspension == null) {
        RTenterScope(context, 405)
        context.noSuspensionPlaceholder(selectedSession)
        RTexitScope(context)
      }
      else {
        RTenterScope(context, 406)
        context.VariablesView(viewEntity, selectedSession, Modifier.focusBindingGroup(DebugViewFocusPlace.Watches))
        RTexitScope(context)
      }
    }
  }
}
