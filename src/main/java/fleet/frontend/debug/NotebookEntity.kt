package fleet.frontend.debug

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.RefFlags
import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.DebugVariableEntityPointer
import fleet.common.document.DocumentEntity
import fleet.common.document.ScratchDocumentEntity

data class NotebookEntity(override val eid: Int) : Entity {
  val sessionEntity: DebugSessionEntity? by SessionEntityAttr
  val activeFrame: ActiveDebugFrameEntity? by ActiveFrameAttr
  val promptDocument: DocumentEntity? by PromptDocumentAttr
  val promptScratchDocument: ScratchDocumentEntity by PromptScratchDocumentAttr
  internal val lastNote: NoteEntity? by LastNoteAttr
  val variableFilter: ((variable: DebugVariableEntityPointer) -> Boolean)? by VariableFilterAttr

  companion object : EntityType<NotebookEntity>(NotebookEntity::class, ::NotebookEntity) {
    val SessionEntityAttr = optionalRef<DebugSessionEntity>("sessionEntity")
    val ActiveFrameAttr = optionalRef<ActiveDebugFrameEntity>("activeFrame")
    val PromptDocumentAttr = optionalRef<DocumentEntity>("promptDocument", RefFlags.CASCADE_DELETE)
    val PromptScratchDocumentAttr = requiredRef<ScratchDocumentEntity>("promptScratchDocument", RefFlags.CASCADE_DELETE)
    internal val LastNoteAttr = optionalRef<NoteEntity>("lastNote")
    val VariableFilterAttr = optionalTransient<(variable: DebugVariableEntityPointer) -> Boolean>("variableFilter")
  }
}
