/*
 * Runs a debug action against a session's command channel when applied in a change scope: it finds
 * the channel entity linked to the session and calls the stored performer with that channel and
 * the session.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.entity

import fleet.common.debug.DebugSessionEntity
import fleet.protocol.debug.DebugSessionCommand

import kotlinx.coroutines.channels.SendChannel

internal class DebugActionsDebugActionClosure2x1(
  private val session: DebugSessionEntity,
  private val performer: (SendChannel<DebugSessionCommand>, DebugSessionEntity) -> Unit
) : (ChangeScope) -> Unit {
  override fun invoke(change: ChangeScope) {
    // If no channel entity references this session, or its channel is null, the performer is not
    // called and nothing happens.
    entity(DebugSessionChannelEntity.sessionEntityAttr, session)?.channel?.let { sessionChannel ->
      performer(sessionChannel, session)
    }
  }
}
