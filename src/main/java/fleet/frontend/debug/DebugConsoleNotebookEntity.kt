package fleet.frontend.debug

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import com.jetbrains.rhizomedb.RefFlags

internal data class DebugConsoleNotebookEntity(override val eid: Int) : Entity {
  val notebookId: DebugConsoleNotebookId by NotebookIdAttr

  val parent: DebugConsoleEntity by ParentAttr

  val notebook: NotebookEntity by NotebookAttr

  companion object : EntityType<DebugConsoleNotebookEntity>(DebugConsoleNotebookEntity::class, DebugConsoleNotebookEntityCompanionClosure) {
    val NotebookIdAttr = requiredTransient<DebugConsoleNotebookId>("notebookId", Indexing.UNIQUE)
    val ParentAttr = requiredRef<DebugConsoleEntity>("parent", RefFlags.CASCADE_DELETE_BY)
    val NotebookAttr = requiredRef<NotebookEntity>("notebook", RefFlags.CASCADE_DELETE, RefFlags.CASCADE_DELETE_BY)
  }
}
