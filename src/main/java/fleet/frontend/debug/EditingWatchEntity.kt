/*
 * Rhizome entity type whose companion declares two reference attributes, which the delegated
 * properties read.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.RefFlags
import fleet.common.debug.BoundDebugWatchEntity
import fleet.frontend.navigation.ViewEntity

/** Per debug view: the watch that is being edited inline in its Variables pane. */
internal data class EditingWatchEntity(override val eid: EID) : Entity {
  companion object : EntityType<EditingWatchEntity>(EditingWatchEntity::class, { EditingWatchEntity(it) }) {
    // A UNIQUE reference, so at most one such entity points at a given view entity.
    internal val toolEntityAttr = requiredRef<ViewEntity<*>>("toolEntity", RefFlags.UNIQUE)
    // Optional, so the entity can exist while no watch is being edited.
    internal val editingWatchEntityAttr = optionalRef<BoundDebugWatchEntity>("editingWatchEntity")
  }

  val toolEntity by toolEntityAttr
  val editingWatchEntity by editingWatchEntityAttr
}
