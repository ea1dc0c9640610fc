/*
 * Renders the threads list of the selected session as the second pane of the inner split. It is
 * bound to the Threads focus group.
 */
package fleet.frontend.debug

import androidx.compose.ui.Modifier
import fleet.compose.foundation.focusBindingGroup
import fleet.frontend.navigation.ViewEntity
import noria.NoriaContext
import noria.impl.RTenterScope
import noria.impl.RTexitScope
import noria.ui.components.split.SplitDirection

internal class RenderDebugViewEntityInnerSecondPane(
  private val firstSplitDirection: SplitDirection,
  private val debugViewEntity: DebugViewEntity,
  private val viewEntity: ViewEntity<*>,
) : Function1<NoriaContext, Unit> {
  override fun invoke(context: NoriaContext) {
    // bottomFade is true only when the outer split runs VERTICAL.
    val bottomFade = firstSplitDirection == SplitDirection.VERTICAL
    // When no session is selected, the pane renders nothing.
    debugViewEntity.selectedSession?.let {
      RTenterScope(context, 403)
      context.ThreadsView(debugViewEntity, viewEntity, it, bottomFade, Modifier.focusBindingGroup(DebugViewFocusPlace.Threads))
      RTexitScope(context)
    }
  }
}
