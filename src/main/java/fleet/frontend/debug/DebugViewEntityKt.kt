@file:JvmName("DebugViewEntityKt")

package fleet.frontend.debug

import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.takeIfExists

import fleet.common.debug.DebugSessionEntity
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.layout.window
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.ViewTypeEntity
import fleet.kernel.change

import kotlinx.collections.immutable.persistentHashSetOf

val DebugViewEntity.selectedSession: DebugSessionEntity?
  get() = (processesListState.cursorKey as? DebugSessionEntity).takeIfExists()
          ?: DebugSessionEntity.all().firstOrNull()

suspend fun selectProcessInDebugView(sessionEntity: DebugSessionEntity) {
  ViewTypeEntity.byId(DebugViewTypeId)?.let { debugViewType ->
    entities(ViewEntity.viewTypeAttr, debugViewType)?.filter {
      window(it) == lastFocusedWindow()
    }?.firstNotNullOfOrNull {
      (it.userEntity as? DebugViewEntity)
    }?.let { debugView ->
      change {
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
