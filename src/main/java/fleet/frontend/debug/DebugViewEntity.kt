package fleet.frontend.debug

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

import noria.model.components.TreeState
import noria.ui.components.list.ListState

data class DebugViewEntity(override val eid: Int) : Entity {
  companion object : EntityType<DebugViewEntity>(DebugViewEntity::class, DebugViewEntityCompanionClosure) {
    val processesListStateAttr = requiredTransient<ListState>("processesListState")
    val threadsTreeStateAttr = requiredTransient<TreeState>("threadsTreeState")
  }

  val processesListState: ListState by processesListStateAttr
  val threadsTreeState: TreeState by threadsTreeStateAttr
}
