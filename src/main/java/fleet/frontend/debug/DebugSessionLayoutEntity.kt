package fleet.frontend.debug

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.RefFlags
import fleet.common.debug.DebugSessionEntity

data class DebugSessionLayoutEntity(override val eid: Int) : Entity {
  val session: DebugSessionEntity by SessionAttr

  val focusPlace: DebugViewFocusPlace by FocusPlaceAttr

  val watchesFocusPlace: DebugViewWatchesFocusPlace by WatchesFocusPlaceAttr

  companion object : EntityType<DebugSessionLayoutEntity>(DebugSessionLayoutEntity::class, DebugSessionLayoutEntityCompanionClosure) {
    val SessionAttr = requiredRef<DebugSessionEntity>("session", RefFlags.UNIQUE)
    val FocusPlaceAttr = requiredValue("focusPlace", DebugViewFocusPlace.serializer())
    val WatchesFocusPlaceAttr = requiredValue("watchesFocusPlace", DebugViewWatchesFocusPlace.serializer())
  }
}
