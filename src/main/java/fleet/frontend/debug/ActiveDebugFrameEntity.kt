/*
 * Declares a debugger markup entity that records which stack frame is active for a pair of view
 * and debug session. The frame reference and document reference are both required when the entity
 * is created. Only the key and the active frame are exposed as properties.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.DebugStackFrameEntity
import fleet.common.document.DocumentEntity
import fleet.frontend.document.DocumentMarkupEntity
import fleet.frontend.navigation.ViewEntity

internal data class ActiveDebugFrameEntity(override val eid: EID) : DocumentMarkupEntity {
  companion object : EntityType<ActiveDebugFrameEntity>(ActiveDebugFrameEntity::class, { ActiveDebugFrameEntity(it) }, DocumentMarkupEntity) {
    // Transient key with a unique index, so two entities with the same view and session pair would
    // clash in that index.
    internal val keyAttr = requiredTransient<Pair<ViewEntity<*>, DebugSessionEntity>>("key", Indexing.UNIQUE)
    internal val activeFrameAttr = requiredRef<DebugStackFrameEntity>("activeFrame")
    @Suppress("unused")
    internal val documentRetainerAttr = requiredRef<DocumentEntity>("documentRetainer")
  }

  val key by keyAttr
  val activeFrame by activeFrameAttr
}
