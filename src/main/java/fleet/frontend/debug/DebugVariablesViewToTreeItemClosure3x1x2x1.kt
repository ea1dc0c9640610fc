package fleet.frontend.debug

import fleet.compose.theme.components.MenuOrigin
import noria.NoriaContext

/**
 * The popup's open flag comes from the menu origin state.
 */
internal object DebugVariablesViewToTreeItemClosure3x1x2x1 : (NoriaContext, MenuOrigin?) -> Boolean {
  override fun invoke(context: NoriaContext, origin: MenuOrigin?): Boolean {
    // the popup is open while a menu origin is set
    return origin != null
  }
}
