/*
 * Inside the given change scope, creates and returns a new DebugSessionChannelEntity linking the
 * session command channel to its session entity.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.ChangeScope
import fleet.common.debug.DebugSessionEntity
import fleet.protocol.debug.DebugSessionCommand
import kotlinx.coroutines.channels.Channel

internal class AttachAttachDebuggerWorkerClosure2x1x3(private val sessionCommand: Channel<DebugSessionCommand>, private val session: DebugSessionEntity) : (ChangeScope) -> DebugSessionChannelEntity {
    override fun invoke(change: ChangeScope): DebugSessionChannelEntity {
        // Both attributes are set in the init block, so the entity is returned with its channel
        // and session already linked.
        return change.new(DebugSessionChannelEntity) {
            it[DebugSessionChannelEntity.channelAttr] = sessionCommand
            it[DebugSessionChannelEntity.sessionEntityAttr] = session
        }
    }
}
