/*
 * Builds the context-menu action for a frame row: the show-context-menu shortcut sets the captured
 * menu origin cell to Automatic.
 */
package fleet.frontend.debug

import fleet.compose.theme.components.MenuOrigin
import noria.StateCell
import noria.model.ActionBuilder
import noria.model.CommonTrigger
import noria.model.Presenter

internal class DebugThreadsViewToTreeItemClosure4x1x1x5(private val menuOriginState: StateCell<MenuOrigin?>) : (ActionBuilder) -> Presenter {
  override fun invoke(actionBuilder: ActionBuilder) = actionBuilder.run {
    shortcut(CommonTrigger.ShowContextMenu)
    callback {
      menuOriginState.update { MenuOrigin.Automatic }
    }
  }
}
