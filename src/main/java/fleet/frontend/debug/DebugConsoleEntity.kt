package fleet.frontend.debug

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import noria.ui.components.list.ListState

internal data class DebugConsoleEntity(override val eid: Int) : Entity {
  val listState: ListState by ListStateAttr

  companion object : EntityType<DebugConsoleEntity>(DebugConsoleEntity::class, DebugConsoleEntityCompanionClosure) {
    val ListStateAttr = requiredTransient<ListState>("listState")
  }
}
