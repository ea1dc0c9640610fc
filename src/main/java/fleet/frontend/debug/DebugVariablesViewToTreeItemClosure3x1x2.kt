/*
 * Renders one row of a debug watch tree, wrapped in a popup that opens from a context-menu click.
 * The shared menuOriginState cell decides whether the popup is open and where it appears, and the
 * click modifier is handed that same cell. Inside the row, an editable cell is shown when the
 * current user already has an editor on the watch's document. Otherwise a read-only value cell is
 * shown, and an effect is launched for the missing-editor case.
 */
package fleet.frontend.debug

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import fleet.common.debug.BoundDebugWatchEntity
import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.DebugStackFrameEntity
import fleet.common.document.editors
import fleet.compose.theme.components.MenuOrigin
import fleet.compose.theme.components.contextMenuClickableModifier
import fleet.compose.theme.components.toPopupPosition
import fleet.compose.theme.density
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.user.currentUser
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.StateCell
import noria.lens
import noria.model.components.TreePath
import noria.ui.withModifier
import noria.ui.components.withCloseablePopup
import noria.ui.components.tree.TreeItemOpts
import noria.ui.core.ActionContextCollector

internal class DebugVariablesViewToTreeItemClosure3x1x2(
  private val menuOriginState: StateCell<MenuOrigin?>,
  private val boundWatch: BoundDebugWatchEntity,
  private val activeFrame: DebugStackFrameEntity,
  private val treePath: TreePath,
  private val toolEntity: ViewEntity<*>,
  private val debugSessionEntity: DebugSessionEntity,
  private val actionContextCollector: ActionContextCollector,
  private val editingState: BoundDebugWatchEntity?,
  private val adjustedOpts: TreeItemOpts,
  private val pluginScope: PluginScope,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    // Open state is a lens over menuOriginState, so it is derived from the menu origin rather than
    // kept in a separate cell.
    val isOpen = context.lens(menuOriginState, DebugVariablesViewToTreeItemClosure3x1x2x1, DebugVariablesViewToTreeItemClosure3x1x2x2)
    // The position is read from the current origin on every invocation, so the popup follows the
    // latest click location.
    val position = menuOriginState.read().toPopupPosition()
    val popup = DebugVariablesViewToTreeItemClosure3x1x2x3(boundWatch, activeFrame, treePath, toolEntity, debugSessionEntity, actionContextCollector)

    context.withCloseablePopup(isOpen, popup, position) {
      withModifier(Modifier.contextMenuClickableModifier(DebugVariablesViewToTreeItemClosure3x1x2x4x1(menuOriginState, density))) {
        val document = boundWatch.document

        if (document != null) {
          val currentUser = currentUser()
          // If several editors belong to the current user, only the first one is used.
          val dbEditor = document.editors.firstOrNull { it.user == currentUser }
          if (dbEditor != null) {
            editCellRenderer(treePath, boundWatch, editingState, dbEditor, adjustedOpts)
          }
          else {
            // the current user has no editor for the watch document yet
            LaunchedEffect(Unit, DebugVariablesViewToTreeItemClosure3x1x2x4x2x1(pluginScope, boundWatch))
            debugValueCellRenderer(treePath, adjustedOpts, boundWatch)
          }
        }
        else {
          // A watch without a document can only be shown through the read-only value renderer.
          debugValueCellRenderer(treePath, adjustedOpts, boundWatch)
        }
      }
    }
  }
}
