package fleet.frontend.debug

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

import noria.model.components.TreeState
import noria.ui.components.list.ListState

data class DebugViewEntity(override val eid: Int) : Entity {
  companion object : EntityType<DebugViewEntity>(DebugViewEntity::class, DebugViewEntityCompanionClosure) {
    val ProcessesListStateAttr = requiredTransient<ListState>("processesListState")
    val ThreadsTreeStateAttr = requiredTransient<TreeState>("threadsTreeState")
  }

  val processesListState: ListState by ProcessesListStateAttr
  val threadsTreeState: TreeState by ThreadsTreeStateAttr
}
