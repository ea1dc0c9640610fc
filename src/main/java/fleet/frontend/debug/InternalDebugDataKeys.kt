package fleet.frontend.debug

import fleet.common.debug.DebugSessionEntity
import noria.model.UniqueDataKey
import noria.ui.components.tree.TreeModel

// Action-context keys private to the plug-in: the session an action targets and the variables tree behind the watch actions
internal object InternalDebugDataKeys {
  /**
   * Internal, so only this module's actions read or set these keys.
   */
  val session = UniqueDataKey<DebugSessionEntity>("debug/session")
  val variablesTreeModel = UniqueDataKey<TreeModel<Any>>("debug/variables-tree-model")
}
