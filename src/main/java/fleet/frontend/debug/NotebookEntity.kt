/*
 * Defines a database entity for a debug notebook that links an optional debug session and active
 * frame, owns its prompt documents and points at its latest note. Attributes are declared in the
 * companion object and read through delegated properties.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.RefFlags
import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.DebugVariableEntityPointer
import fleet.common.document.DocumentEntity
import fleet.common.document.ScratchDocumentEntity

data class NotebookEntity(override val eid: Int) : Entity {
  val sessionEntity: DebugSessionEntity? by sessionEntityAttr
  internal val activeFrame: ActiveDebugFrameEntity? by activeFrameAttr
  val promptDocument: DocumentEntity? by promptDocumentAttr
  val promptScratchDocument: ScratchDocumentEntity by promptScratchDocumentAttr
  internal val lastNote: NoteEntity? by lastNoteAttr
  /**
   * Null means no filter is set; otherwise the function decides, for each variable pointer,
   * whether it is kept.
   */
  val variableFilter: ((variable: DebugVariableEntityPointer) -> Boolean)? by variableFilterAttr

  companion object : EntityType<NotebookEntity>(NotebookEntity::class, ::NotebookEntity) {
    val sessionEntityAttr = optionalRef<DebugSessionEntity>("sessionEntity")
    internal val activeFrameAttr = optionalRef<ActiveDebugFrameEntity>("activeFrame")
    /**
     * Both prompt documents are deleted when this notebook is deleted.
     */
    val promptDocumentAttr = optionalRef<DocumentEntity>("promptDocument", RefFlags.CASCADE_DELETE)
    val promptScratchDocumentAttr = requiredRef<ScratchDocumentEntity>("promptScratchDocument", RefFlags.CASCADE_DELETE)
    /**
     * This reference has no cascade flag, so the note is not removed through it. Notes still go
     * with the notebook through their own parent reference.
     */
    internal val lastNoteAttr = optionalRef<NoteEntity>("lastNote")
    /**
     * A function value can't go through a serializer, so it is held as a transient attribute.
     */
    val variableFilterAttr = optionalTransient<(variable: DebugVariableEntityPointer) -> Boolean>("variableFilter")
  }
}
