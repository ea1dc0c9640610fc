/*
 * Makes the given stack frame the active one for a run view and debug session pair, keyed by that
 * pair, inside a change scope. An entry held by a different frame is deleted first, so the lookup
 * that follows falls back to newActiveDebugFrameEntity with this frame's document and position,
 * while an entry already on this frame is kept.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.entity
import fleet.api.SourcePosition
import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.DebugStackFrameEntity
import fleet.common.document.DocumentEntity
import fleet.frontend.navigation.ViewEntity

internal class DebugThreadsViewSetActiveDebugFrameClosure2x1x2x1(
    private val runView: ViewEntity<*>,
    private val sessionEntity: DebugSessionEntity,
    private val debugStackEntity: DebugStackFrameEntity,
    private val documentEntity: DocumentEntity,
    private val position: SourcePosition,
) : (ChangeScope) -> ActiveDebugFrameEntity {

    override fun invoke(changeScope: ChangeScope): ActiveDebugFrameEntity {
        val key = runView to sessionEntity
        // another frame gets its own entity, with the markup of its document and line
        entity(ActiveDebugFrameEntity.keyAttr, key)?.takeIf { it.activeFrame != debugStackEntity }?.let { changeScope.delete(it) }
        val currentEntity = entity(ActiveDebugFrameEntity.keyAttr, key)
            ?: changeScope.newActiveDebugFrameEntity(key, debugStackEntity, documentEntity, position)
        // Set on every path, so a kept or new entity ends up pointing at debugStackEntity.
        changeScope.set(currentEntity, ActiveDebugFrameEntity.activeFrameAttr, debugStackEntity)
        return currentEntity
    }
}
