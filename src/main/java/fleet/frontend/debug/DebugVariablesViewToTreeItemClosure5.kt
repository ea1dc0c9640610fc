/*
 * Computes a variable's child rows, passing the same fallback provider down so nested levels
 * produce the same placeholders.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugVariableEntity
import fleet.common.debug.DebugVariableEntityPointer
import fleet.protocol.debug.DebugVariablePresentation

import noria.ClosureContext
import noria.ui.components.tree.TreeItem

internal class DebugVariablesViewToTreeItemClosure5(
  private val variablePointer: DebugVariableEntityPointer,
  private val presentation: DebugVariablePresentation,
  private val debugValue: DebugVariableEntity?,
  private val unavailableChildrenItems: () -> List<TreeItem<Any>>,
) : (ClosureContext) -> List<TreeItem<Any>> {

  override fun invoke(context: ClosureContext): List<TreeItem<Any>> = context.run {
    val entities = variablePointer.children.map {
      it.toTreeItem(unavailableChildrenItems = unavailableChildrenItems)
    }
    // Placeholders are used only when the presentation claims children, none are loaded, and no
    // value entity exists. For example, hasChildren true, zero children and a null debugValue give
    // the fallback list. Otherwise the result is the entities, possibly empty.
    if (presentation.hasChildren && entities.isEmpty() && debugValue == null) {
      unavailableChildrenItems()
    }
    else {
      entities
    }
  }
}
