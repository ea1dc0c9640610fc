package fleet.frontend.debug

import andel.text.Text
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.RefFlags
import fleet.common.debug.DebugVariableEntityPointer
import fleet.common.document.DocumentEntity
import kotlinx.serialization.builtins.serializer

data class NoteEntity(override val eid: Int) : Entity {
  val timestamp: Long by TimestampAttr
  val parent: NotebookEntity by ParentAttr
  val document: DocumentEntity? by DocumentAttr
  val isInputHidden: Boolean by IsInputHiddenAttr
  val text: Text by TextAttr
  val debugVariablePointer: DebugVariableEntityPointer? by DebugVariablePointerAttr

  companion object : EntityType<NoteEntity>(NoteEntity::class, ::NoteEntity) {
    val TimestampAttr = requiredValue("timestamp", Long.serializer())
    val ParentAttr = requiredRef<NotebookEntity>("parent", RefFlags.CASCADE_DELETE_BY)
    val DocumentAttr = optionalRef<DocumentEntity>("document", RefFlags.CASCADE_DELETE)
    val IsInputHiddenAttr = requiredValue("isInputHidden", Boolean.serializer())
    val TextAttr = requiredValue("text", Text.serializer())
    val DebugVariablePointerAttr = optionalTransient<DebugVariableEntityPointer>("debugVariablePointer")
  }
}
