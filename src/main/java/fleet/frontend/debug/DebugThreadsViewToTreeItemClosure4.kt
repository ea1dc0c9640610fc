/*
 * Renders one stack-frame row of the threads tree as a function object called with a tree-item
 * context, its path and its options. It draws nothing once the frame entity has been deleted.
 * Otherwise, inside a boundary, it keeps a nullable menu-origin state and treats the row as
 * hovered while that state is set. When the frame can be dropped or hidden, it attaches context
 * actions and a closeable popup driven by the same state. When the frame can be neither, it falls
 * back to stackFrameClickable. Each RTenterScope call is paired with an RTexitScope around a
 * single step.
 */
package fleet.frontend.debug

import androidx.compose.ui.Modifier
import com.jetbrains.rhizomedb.exists
import fleet.common.debug.DebugStackFrameEntity
import fleet.compose.theme.components.MenuOrigin
import fleet.compose.theme.components.toPopupPosition
import fleet.frontend.localPluginScope
import fleet.frontend.ui.triggers.DebugActionIds
import fleet.util.letIf
import noria.NoriaContext
import noria.impl.RTclosure
import noria.impl.RTenterScope
import noria.impl.RTexitScope
import noria.lens
import noria.model.buildAction
import noria.model.components.TreePath
import noria.remember
import noria.state
import noria.ui.components.tree.TreeItemOpts
import noria.ui.components.withCloseablePopup
import noria.ui.core.ActionContextCollector
import noria.ui.core.actionContextCollector
import noria.ui.core.boundary
import noria.ui.core.contextActions
import noria.ui.withModifier

internal class DebugThreadsViewToTreeItemClosure4(private val stackFrame: DebugStackFrameEntity) : (NoriaContext, TreePath, TreeItemOpts) -> Unit {
  override fun invoke(treeItemContext: NoriaContext, treePath: TreePath, opts: TreeItemOpts) {
    // A frame that no longer exists in the database produces no row content.
    if (stackFrame.exists()) {
      RTenterScope(treeItemContext, 263)
      treeItemContext.boundary(RTclosure(arrayOf<Any?>(opts, stackFrame, treePath)) { boundaryContext: NoriaContext ->
        RTenterScope(boundaryContext, 253)
        // This state starts as null. Its value feeds the hover flag, the popup lens and the popup
        // position computed below.
        val menuOriginState = boundaryContext.state<MenuOrigin?>(DebugThreadsViewToTreeItemMenuOriginStateClosure4x1x1)
        RTexitScope(boundaryContext)
        // Keep the row highlighted while its context menu is open
        val adjustedOpts = opts.copy(isHovered = opts.isHovered || menuOriginState.read() != null)
        // The action and popup branch is used only if at least one frame operation applies. A
        // frame that can be neither dropped nor hidden gets the plain clickable rendering with no
        // context actions from here.
        if (stackFrame.canBeDropped || stackFrame.presentation.canBeHidden) {
          val pluginScope = boundaryContext.getCurrent(localPluginScope)
          RTenterScope(boundaryContext, 254)
          // Because the key is Unit, one collector is created and then reused. The modifier
          // registers actions into that same instance, and the popup closure receives it too.
          val actionContextCollector = boundaryContext.remember(Unit) {
            ActionContextCollector()
          }
          RTexitScope(boundaryContext)
          RTenterScope(boundaryContext, 261)
          // Context actions are attached only while the row holds the tree cursor. Other rows get
          // just the collector modifier.
          boundaryContext.withModifier(Modifier.actionContextCollector(actionContextCollector).letIf(opts.isCursor) { modifier ->
            val toggleHiddenFramesActionName = if (stackFrame.presentation.hidden) "Show Hidden Frames" else "Hide Frames From Libraries"
            // listOfNotNull drops the actions whose takeIf failed. For example, a hideable but
            // non-droppable frame gets only the toggle and "Show Context Menu", and the
            // context-menu action is present in every case.
            modifier.contextActions(listOfNotNull(
              debugAction(DebugActionIds.DropFrame.id, "Drop Frame", DebugThreadsViewToTreeItemClosure4x1x1x1(stackFrame)).takeIf { stackFrame.canBeDropped },
              debugAction(DebugActionIds.ToggleHiddenFrames.id, toggleHiddenFramesActionName, DebugThreadsViewToTreeItemClosure4x1x1x3(stackFrame, pluginScope)).takeIf { stackFrame.presentation.canBeHidden },
              buildAction(DebugActionIds.ContextMenu.id, "Show Context Menu", DebugThreadsViewToTreeItemClosure4x1x1x5(menuOriginState))
            ))
          }, RTclosure(arrayOf<Any?>(menuOriginState, actionContextCollector, stackFrame, treePath, adjustedOpts)) { modifierContext: NoriaContext ->
            RTenterScope(modifierContext, 255)
            // The popup receives this lens built over the menu-origin state, not the raw state.
            val menuOriginLens = modifierContext.lens(menuOriginState, RTclosure(emptyArray<Any?>(), DebugThreadsViewToTreeItemClosure4x1x2x1), DebugThreadsViewToTreeItemClosure4x1x2x2)
            RTexitScope(modifierContext)
            // The position is derived from the current origin, which may be null.
            val position = menuOriginState.read().toPopupPosition()
            RTenterScope(modifierContext, 260)
            modifierContext.withCloseablePopup(menuOriginLens, RTclosure(arrayOf<Any?>(actionContextCollector, stackFrame), DebugThreadsViewToTreeItemClosure4x1x2x3(actionContextCollector, stackFrame)), position, popupContent = RTclosure(arrayOf<Any?>(menuOriginState, treePath, adjustedOpts, stackFrame), DebugThreadsViewToTreeItemClosure4x1x2x4(menuOriginState, treePath, adjustedOpts, stackFrame)))
            RTexitScope(modifierContext)
          })
          RTexitScope(boundaryContext)
        } else {
          RTenterScope(boundaryContext, 262)
          boundaryContext.stackFrameClickable(menuOriginState, treePath, adjustedOpts, stackFrame)
          RTexitScope(boundaryContext)
        }
      })
      RTexitScope(treeItemContext)
    }
  }
}
