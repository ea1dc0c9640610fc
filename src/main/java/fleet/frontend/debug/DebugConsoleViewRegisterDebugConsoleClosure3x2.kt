/*
 * Streams a debug session's console output into its notebook. For each workspace API it attaches
 * to the session's console output and appends every received line to the running note. It records
 * each line's timestamp so a later attach can pass it along.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.DebugWorkspaceApi
import fleet.common.topology.each
import fleet.kernel.rete.collectLatest
import fleet.rpc.client.durable

import kotlinx.coroutines.CoroutineScope

class DebugConsoleViewRegisterDebugConsoleClosure3x2 : suspend (CoroutineScope, Pair<NotebookEntity, DebugSessionEntity>) -> Unit {
  override suspend fun invoke(scope: CoroutineScope, pair: Pair<NotebookEntity, DebugSessionEntity>) {
    val (notebookEntity, sessionEntity) = pair

    // timestamp of the last appended line, passed when attaching again
    var lastTimestamp = -1L

    each(DebugWorkspaceApi).collectLatest {
      durable {
        it.api.attachToConsoleOutput(sessionEntity.debugSessionId, lastTimestamp).collect {
          // Only unwrapped lines get a trailing newline. For example, a wrapped "ab" followed by
          // an unwrapped "c" appends "abc\n".
          val appendable = it.line.text() + if (it.line.isWrapped()) "" else "\n"
          notebookEntity.appendTextToRunningNoteEntity(appendable)
          lastTimestamp = it.timestamp
        }
      }
    }
  }
}
