/*
 * Keeps the menu origin while the popup is open and clears it to null once it closes.
 */
package fleet.frontend.debug

import fleet.compose.theme.components.MenuOrigin

internal object DebugVariablesViewToTreeItemClosure3x1x2x2 : (MenuOrigin?, Boolean) -> MenuOrigin? {
  override fun invoke(origin: MenuOrigin?, open: Boolean): MenuOrigin? = if (open) origin else null
}
