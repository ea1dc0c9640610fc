/*
 * Builds the root items of a stack frame's variables tree. It lists the frame's watches first,
 * then the frame's own variables.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.entityOnNonUniqueAttribute
import fleet.common.debug.BoundDebugWatchEntity
import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.DebugStackFrameEntity
import fleet.common.debug.variables
import fleet.common.debug.watches
import fleet.frontend.navigation.ViewEntity
import noria.ClosureContext
import noria.ui.components.tree.TreeItem

internal class DebugVariablesViewToRootTreeItemClosure(
  private val stackFrame: DebugStackFrameEntity,
  private val editingState: BoundDebugWatchEntity,
  private val toolEntity: ViewEntity<*>,
  private val debugSession: DebugSessionEntity,
  private val activeFrame: DebugStackFrameEntity,
) : (ClosureContext) -> List<TreeItem<Any>> {
  override fun invoke(context: ClosureContext): List<TreeItem<Any>> {
    // Watches are sorted before they are mapped, so their order in the tree is the comparator's
    // order, not the frame's stored order. Each watch is converted with the editing state, tool,
    // session and active frame.
    val watchItems = stackFrame.watches
      .sortedWith(DebugVariablesViewToRootTreeItemInvokeInlinedSortedByClosure1x1())
      .map { watch -> watch.toTreeItem(editingState, toolEntity, debugSession, activeFrame) }
    // variables bound to a watch are already shown through that watch
    val variableItems = stackFrame.variables
      .filter { entityOnNonUniqueAttribute(BoundDebugWatchEntity.variableAttr, it) == null }
      .map { variable -> variable.toTreeItem() }
    // Watch items always come before variable items. If the frame has neither, the root has no
    // items.
    return watchItems + variableItems
  }
}
