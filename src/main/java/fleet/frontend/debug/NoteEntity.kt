/*
 * Defines a database entity for one note in a notebook, with attributes declared in the companion
 * object and read through delegated properties. The required parent reference ties each note to
 * its notebook, and the optional document is owned by the note. The debug variable pointer is kept
 * as a transient attribute.
 */
package fleet.frontend.debug

import andel.text.Text
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.RefFlags
import fleet.common.debug.DebugVariableEntityPointer
import fleet.common.document.DocumentEntity
import kotlinx.serialization.builtins.serializer

data class NoteEntity(override val eid: Int) : Entity {
  val timestamp: Long by timestampAttr
  val parent: NotebookEntity by parentAttr
  val document: DocumentEntity? by documentAttr
  val isInputHidden: Boolean by isInputHiddenAttr
  val text: Text by textAttr
  val debugVariablePointer: DebugVariableEntityPointer? by debugVariablePointerAttr

  companion object : EntityType<NoteEntity>(NoteEntity::class, ::NoteEntity) {
    val timestampAttr = requiredValue("timestamp", Long.serializer())
    /**
     * CASCADE_DELETE_BY removes this note when its parent notebook is deleted.
     */
    val parentAttr = requiredRef<NotebookEntity>("parent", RefFlags.CASCADE_DELETE_BY)
    /**
     * CASCADE_DELETE removes the referenced document when this note is deleted.
     */
    val documentAttr = optionalRef<DocumentEntity>("document", RefFlags.CASCADE_DELETE)
    val isInputHiddenAttr = requiredValue("isInputHidden", Boolean.serializer())
    val textAttr = requiredValue("text", Text.serializer())
    val debugVariablePointerAttr = optionalTransient<DebugVariableEntityPointer>("debugVariablePointer")
  }
}
