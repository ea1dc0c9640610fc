/*
 * Picks the note for an expression: the given one, or a new note at the frame's position after the
 * prompt document is updated. The chosen note's result pointer is cleared, and the note becomes
 * the notebook's last note.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.ChangeScope
import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.DebugStackFrameEntity

internal fun DebugConsoleViewOnNoteInputNoteEntityClosure5x1(
    note: NoteEntity?,
    notebookEntity: NotebookEntity,
    debugStackFrameEntity: DebugStackFrameEntity,
    session: DebugSessionEntity,
    expression: String,
): ChangeScope.() -> NoteEntity? = lambda@{
  val entity = if (note != null) note
  else {
    // A frame without a position returns null and changes nothing.
    val position = debugStackFrameEntity.position ?: return@lambda null
    updatePromptDocument(notebookEntity, position, session, debugStackFrameEntity)

    // no note given: create a new one at the frame position
    createNewNoteEntity(debugStackFrameEntity, position, session, expression, notebookEntity, session)
  }
  // Clears any earlier result so the new evaluation can set it.
  entity.set(NoteEntity.debugVariablePointerAttr, null)
  notebookEntity.set(NotebookEntity.lastNoteAttr, entity)
  entity
}
