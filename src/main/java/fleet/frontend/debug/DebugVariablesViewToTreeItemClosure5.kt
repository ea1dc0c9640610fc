package fleet.frontend.debug

import fleet.common.debug.DebugVariableEntity
import fleet.common.debug.DebugVariableEntityPointer
import fleet.protocol.debug.DebugVariablePresentation

import noria.ClosureContext
import noria.ui.components.tree.TreeItem

internal class DebugVariablesViewToTreeItemClosure5(
  private val thisToTreeItem: DebugVariableEntityPointer,
  private val presentation: DebugVariablePresentation,
  private val debugValue: DebugVariableEntity?,
  private val unavailableChildrenItems: () -> List<TreeItem<Any>>,
) : (ClosureContext) -> List<TreeItem<Any>> {

  override fun invoke(p1: ClosureContext): List<TreeItem<Any>> = p1.run {
    val entities = thisToTreeItem.children.map {
      it.toTreeItem(unavailableChildrenItems = unavailableChildrenItems)
    }
    if (presentation.hasChildren && entities.isEmpty() && debugValue == null) {
      unavailableChildrenItems()
    }
    else {
      entities
    }
  }
}
