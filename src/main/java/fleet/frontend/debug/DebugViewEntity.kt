/*
 * Keeps the debug view's database entity, which holds the process list state and the thread tree
 * state. selectedSession reads that list state to find which debug session the view shows.
 * selectProcessInDebugView finds the debug view in the last focused window and moves its list
 * cursor to a session, inside a change transaction.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.takeIfExists

import fleet.common.debug.DebugSessionEntity
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.layout.window
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.ViewTypeEntity
import fleet.kernel.change

import kotlinx.collections.immutable.persistentHashSetOf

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

/**
 * Uses the cursor key only if it is a DebugSessionEntity that still exists. If the cursor's
 * session was removed, takeIfExists gives null and the first of all sessions is used. With no
 * sessions at all, the result is null.
 */
val DebugViewEntity.selectedSession: DebugSessionEntity?
  get() = (processesListState.cursorKey as? DebugSessionEntity).takeIfExists()
          ?: DebugSessionEntity.all().firstOrNull()

/**
 * Does nothing if the debug view type is not registered, or if no DebugViewEntity belongs to the
 * last focused window. Otherwise the first matching view is used.
 */
suspend fun selectProcessInDebugView(sessionEntity: DebugSessionEntity) {
  ViewTypeEntity.byId(DebugViewTypeId)?.let { debugViewType ->
    entities(ViewEntity.viewTypeAttr, debugViewType)?.filter {
      window(it) == lastFocusedWindow()
    }?.firstNotNullOfOrNull {
      (it.userEntity as? DebugViewEntity)
    }?.let { debugView ->
      change {
        // Writes only when the cursor is not already on this session, which avoids a redundant
        // change. The list state is replaced by a copy built from the session and a one-element
        // set of it.
        if (debugView.processesListState.cursorKey != sessionEntity) {
          debugView[DebugViewEntity.processesListStateAttr] = debugView.processesListState.copy(
            sessionEntity,
            persistentHashSetOf(sessionEntity)
          )
        }
      }
    }
  }
}
