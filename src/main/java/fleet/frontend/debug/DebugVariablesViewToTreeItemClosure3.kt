/*
 * Renders one bound watch row in the debugger variables tree. It keeps a menu origin cell and an
 * action context collector for the row, attaches watch actions only when the row is the cursor,
 * and passes the cell, collector, adjusted options and plugin scope on to the row content closure.
 */
package fleet.frontend.debug

import androidx.compose.ui.Modifier

import fleet.common.debug.BoundDebugWatchEntity
import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.DebugStackFrameEntity
import fleet.frontend.LocalPluginScope
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.ui.triggers.DebugVarsActionIds

import noria.NoriaContext
import noria.remember
import noria.state
import noria.model.buildAction
import noria.model.components.TreePath
import noria.ui.withModifier
import noria.ui.components.tree.TreeItemOpts
import noria.ui.core.ActionContextCollector
import noria.ui.core.actionContextCollector
import noria.ui.core.boundary
import noria.ui.core.contextActions

/**
 * The captured entities are passed unchanged to the action list and the content closure.
 * editingState may be null.
 */
internal class DebugVariablesViewToTreeItemClosure3(
  private val boundWatch: BoundDebugWatchEntity,
  private val activeFrame: DebugStackFrameEntity,
  private val toolEntity: ViewEntity<*>,
  private val debugSessionEntity: DebugSessionEntity,
  private val editingState: BoundDebugWatchEntity?,
) : (NoriaContext, TreePath, TreeItemOpts) -> Unit {

  override fun invoke(context: NoriaContext, treePath: TreePath, opts: TreeItemOpts): Unit = with(context) {
    boundary {
      val menuOriginState = state(DebugVariablesViewToTreeItemMenuOriginStateClosure3x1x1)

      // The item counts as hovered while a menu origin is set
      val adjustedOpts = opts.copy(
        isHovered = opts.isHovered || menuOriginState.read() != null
      )

      val plugin = getCurrent(LocalPluginScope)

      // The collector is remembered so one instance is reused each time this item runs. The
      // modifier fills it, and the content closure receives the same instance.
      val actionContextCollector = remember { ActionContextCollector() }

      withModifier(
        Modifier.actionContextCollector(actionContextCollector).let {
          // Only the cursor row gets context actions. The list holds the watch actions for this
          // tree path, followed by an action that opens the context menu through the shared menu
          // origin cell. Other rows get just the collector modifier.
          if (opts.isCursor) it.contextActions(
            boundDebugWatchActions(boundWatch, activeFrame, treePath, toolEntity, debugSessionEntity) +
            buildAction(
              DebugVarsActionIds.OpenWatchContextMenu.id,
              "Open Context Menu",
              DebugThreadsViewToTreeItemClosure4x1x1x5(menuOriginState),
            ),
          ) else it
        },
        DebugVariablesViewToTreeItemClosure3x1x2(
          menuOriginState,
          boundWatch,
          activeFrame,
          treePath,
          toolEntity,
          debugSessionEntity,
          actionContextCollector,
          editingState,
          adjustedOpts,
          plugin,
        ),
      )
    }
  }
}
