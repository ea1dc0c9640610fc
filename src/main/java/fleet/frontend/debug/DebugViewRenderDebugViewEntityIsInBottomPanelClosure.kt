/*
 * Reports whether the view entity is placed in the bottom window panel. The context argument is
 * never read.
 */
package fleet.frontend.debug

import fleet.frontend.layout.WindowPanel
import fleet.frontend.layout.isInPanel
import fleet.frontend.navigation.ViewEntity
import noria.NoriaContext

internal class DebugViewRenderDebugViewEntityIsInBottomPanelClosure(private val viewEntity: ViewEntity<*>) : Function1<NoriaContext, Boolean> {
  override fun invoke(context: NoriaContext): Boolean {
    return isInPanel(viewEntity, WindowPanel.Bottom)
  }
}
