/*
 * Declares the debug console entity, whose only attribute is a required transient `ListState` read
 * through the `listState` delegate.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import noria.ui.components.list.ListState

internal data class DebugConsoleEntity(override val eid: Int) : Entity {
  val listState: ListState by listStateAttr

  companion object : EntityType<DebugConsoleEntity>(DebugConsoleEntity::class, DebugConsoleEntityCompanionClosure) {
    val listStateAttr = requiredTransient<ListState>("listState")
  }
}
