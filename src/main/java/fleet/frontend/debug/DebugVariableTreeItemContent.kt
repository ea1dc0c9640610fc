/*
 * Renders one row of a debug-variable tree and attaches a context menu to it. A single nullable
 * menu-origin state cell drives the menu. The cell sets the row's hover flag, and a boolean lens
 * over it opens or closes a closeable popup. The popup's anchor position also comes from that
 * cell. The row cell is drawn through debugValueCellRenderer under a pointer modifier that
 * receives the cell. Closing goes through a handler built from the variable and an action-context
 * collector that is remembered once per row.
 */
package fleet.frontend.debug

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.Density

import fleet.common.debug.DebugVariableEntity
import fleet.compose.theme.components.MenuOrigin
import fleet.compose.theme.components.contextMenuClickableModifier
import fleet.compose.theme.components.toPopupPosition
import fleet.compose.theme.density
import fleet.frontend.ui.triggers.DebugVarsActionIds
import fleet.protocol.debug.DebugVariablePresentation

import noria.NoriaContext
import noria.StateCell
import noria.impl.RTclosure
import noria.impl.RTenterScope
import noria.impl.RTexitScope
import noria.lens
import noria.model.ActionBuilder
import noria.model.Presenter
import noria.model.buildAction
import noria.model.components.TreePath
import noria.remember
import noria.state
import noria.ui.components.PopupPosition
import noria.ui.components.tree.TreeItemOpts
import noria.ui.components.withCloseablePopup
import noria.ui.core.ActionContextCollector
import noria.ui.core.actionContextCollector
import noria.ui.core.boundary
import noria.ui.core.contextActions
import noria.ui.withModifier

/**
 * Implements Function3 over context, tree path and item options, so an instance can be passed
 * wherever a tree item renderer of that shape is expected; it carries the entity and presentation
 * for its row.
 */
private class DebugVariableTreeItemContent(
  private val debugValue: DebugVariableEntity,
  private val presentation: DebugVariablePresentation
) : Function3<NoriaContext, TreePath, TreeItemOpts, Unit> {
  override fun invoke(context: NoriaContext, treePath: TreePath, treeItemOpts: TreeItemOpts) {
    RTenterScope(context, 328)
    // The whole row body is a closure over the options, entity, path and presentation, and is run
    // through context.boundary at the end of invoke.
    val boundaryBody: (NoriaContext) -> Unit = RTclosure(arrayOf(treeItemOpts, debugValue, treePath, presentation)) { context: NoriaContext ->
      RTenterScope(context, 315)
      // Starts as null, meaning no menu is open; any non-null origin means the menu is showing.
      val menuOriginState: StateCell<MenuOrigin?> = context.state { null }
      RTexitScope(context)
      // The row stays highlighted while its context menu is open.
      val opts = treeItemOpts.copy(isHovered = treeItemOpts.isHovered || menuOriginState.read() != null)
      RTenterScope(context, 316)
      // remember keeps one collector across renders; the same instance is attached to the row's
      // modifier and passed to the close handler.
      val collector = context.remember { ActionContextCollector() }
      RTexitScope(context)
      RTenterScope(context, 327)
      val collectorModifier: Modifier = Modifier.actionContextCollector(collector)
      // Only the cursor row registers context actions: the variable's own actions plus an Open
      // action whose handler writes the menu origin; other rows get just the collector modifier.
      val rowModifier: Modifier = if (treeItemOpts.isCursor) {
        collectorModifier.contextActions(
          debugVariableActions(debugValue) + buildAction(
            DebugVarsActionIds.Open.id,
            "Show Context Menu",
            showContextMenuHandler(menuOriginState)
          )
        )
      } else {
        collectorModifier
      }
      val rowBody: (NoriaContext) -> Unit = RTclosure(arrayOf(menuOriginState, debugValue, collector, treePath, opts, presentation)) { context: NoriaContext ->
        RTenterScope(context, 317)
        // The popup is open while a menu origin is set.
        val openGetter: NoriaContext.(MenuOrigin?) -> Boolean = RTclosure(arrayOf()) { origin: MenuOrigin? ->
          origin != null
        }
        // Writing true keeps the current origin, and writing false clears it to null. For example,
        // if the popup writes false while an origin is set, the origin becomes null and open then
        // reads false.
        val open: StateCell<Boolean> = context.lens(menuOriginState, openGetter, { origin: MenuOrigin?, value: Boolean ->
          if (value) {
            origin
          } else {
            null
          }
        })
        RTexitScope(context)
        // The anchor is recomputed from the current origin on each render, so it follows whatever
        // origin the handlers last stored.
        val anchorPosition: PopupPosition = menuOriginState.read().toPopupPosition()
        RTenterScope(context, 326)
        val closeAction = RTclosure(arrayOf(debugValue, collector), closePopupHandler(debugValue, collector))
        val popupBody: (NoriaContext) -> Unit = RTclosure(arrayOf(menuOriginState, treePath, opts, debugValue, presentation)) { context: NoriaContext ->
          RTenterScope(context, 323)
          // The density is read here and handed to the click handler together with the state cell.
          val density = context.density
          RTexitScope(context)
          RTenterScope(context, 325)
          val pointer: Modifier = Modifier.contextMenuClickableModifier(
            contextMenuClickHandler(menuOriginState, density)
          )
          val cellBody: (NoriaContext) -> Unit = RTclosure(arrayOf(treePath, opts, debugValue, presentation)) { context: NoriaContext ->
            RTenterScope(context, 324)
            context.debugValueCellRenderer(treePath, opts, debugValue, presentation)
            RTexitScope(context)
          }
          context.withModifier(pointer, cellBody)
          RTexitScope(context)
        }
        // The open state, close action and anchor given here are all derived from menuOriginState
        // or from the collector captured above.
        context.withCloseablePopup(
          open,
          closeAction,
          anchorPosition,
          content = popupBody
        )
        RTexitScope(context)
      }
      context.withModifier(rowModifier, rowBody)
      RTexitScope(context)
    }
    context.boundary(boundaryBody)
    RTexitScope(context)
  }
}

private fun showContextMenuHandler(menuOriginState: StateCell<MenuOrigin?>): (ActionBuilder) -> Presenter =
  DebugThreadsViewToTreeItemClosure4x1x1x5(menuOriginState)

// the popup of the row: its context menu (Copy, Copy Name, Go to Definition, Go to Type Definition)
private fun closePopupHandler(debugValue: DebugVariableEntity, collector: ActionContextCollector): (NoriaContext) -> Unit =
  DebugVariablesViewToTreeItemClosure7x1x2x3(debugValue, collector)

// a right click opens the context menu at the clicked point
private fun contextMenuClickHandler(menuOriginState: StateCell<MenuOrigin?>, density: Density): (PointerInputChange) -> Unit =
  DebugVariablesViewToTreeItemClosure7x1x2x4x1(menuOriginState, density)
