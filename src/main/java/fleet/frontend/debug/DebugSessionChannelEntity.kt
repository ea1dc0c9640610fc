/*
 * Entity that links a debug session to the channel that debug session commands are sent through.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.RefFlags
import fleet.common.debug.DebugSessionEntity
import fleet.protocol.debug.DebugSessionCommand
import kotlinx.coroutines.channels.SendChannel

data class DebugSessionChannelEntity(override val eid: Int) : Entity {
  val channel: SendChannel<DebugSessionCommand> by channelAttr

  companion object : EntityType<DebugSessionChannelEntity>(DebugSessionChannelEntity::class, DebugSessionChannelEntityCompanionClosure) {
    val channelAttr = requiredTransient<SendChannel<DebugSessionCommand>>("channel")
    /**
     * The UNIQUE flag lets each debug session be referenced by at most one channel entity.
     */
    val sessionEntityAttr = requiredRef<DebugSessionEntity>("sessionEntity", RefFlags.UNIQUE)
  }
}
