/*
 * Predicate reporting whether the session's children fetch has finished, either by failing or by
 * succeeding.
 */
package fleet.frontend.debug

import fleet.common.debug.ChildrenSyncState
import fleet.common.debug.DebugSessionEntity

internal class AttachAttachDebuggerWorkerClosure2x1x1(private val session: DebugSessionEntity) : () -> Boolean {
    override fun invoke(): Boolean {
        val childrenSyncState = session.childrenSyncState
        // FetchFailed is matched by type, so any instance counts; Fetched is matched by equality.
        return childrenSyncState is ChildrenSyncState.FetchFailed || childrenSyncState == ChildrenSyncState.Fetched
    }
}
