/*
 * Builds a debug view's content as a full-width column: the toolbar for the view entity on top,
 * and below it the given debug sessions filling the remaining height. Toolbar and sessions each
 * sit in their own focus binding group, so focus places are addressed separately.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier
import fleet.common.debug.DebugSessionEntity
import fleet.compose.foundation.focusBindingGroup
import noria.NoriaContext

internal class DebugViewRenderDebugViewEntityClosure2x1x1x1(private val debugViewEntity: DebugViewEntity, private val debugSessions: List<DebugSessionEntity>) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    with(context) {
      Column(modifier = Modifier.fillMaxWidth(), propagateMinConstraints = true) {
        ProcessesDebugViewToolbar(debugViewEntity, modifier = Modifier.focusBindingGroup(DebugViewFocusPlace.Toolbar))
        // processListState is called with the view entity on every invocation, and the result is
        // passed with the session list.
        ProcessesDebugView(debugSessions, processListState(debugViewEntity), Modifier.focusBindingGroup(DebugViewFocusPlace.Sessions).fillMaxHeight())
      }
    }
  }
}
