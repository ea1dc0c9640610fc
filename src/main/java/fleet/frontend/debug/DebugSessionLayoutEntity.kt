/*
 * Entity that holds the debug view layout of one debug session, recording where focus sits in the
 * view and in its watches.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.RefFlags
import fleet.common.debug.DebugSessionEntity

data class DebugSessionLayoutEntity(override val eid: Int) : Entity {
  val session: DebugSessionEntity by sessionAttr

  val focusPlace: DebugViewFocusPlace by focusPlaceAttr

  val watchesFocusPlace: DebugViewWatchesFocusPlace by watchesFocusPlaceAttr

  companion object : EntityType<DebugSessionLayoutEntity>(DebugSessionLayoutEntity::class, DebugSessionLayoutEntityCompanionClosure) {
    /**
     * The UNIQUE flag gives each session at most one layout entity.
     */
    val sessionAttr = requiredRef<DebugSessionEntity>("session", RefFlags.UNIQUE)
    /**
     * Both focus values are required and are stored through their serializers.
     */
    val focusPlaceAttr = requiredValue("focusPlace", DebugViewFocusPlace.serializer())
    val watchesFocusPlaceAttr = requiredValue("watchesFocusPlace", DebugViewWatchesFocusPlace.serializer())
  }
}
