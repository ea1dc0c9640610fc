/*
 * Declares an entity linking a debug console to a notebook entity, identified by a
 * `DebugConsoleNotebookId`. Its reference flags tie its deletion to its parent console and to the
 * referenced notebook.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import com.jetbrains.rhizomedb.RefFlags

internal data class DebugConsoleNotebookEntity(override val eid: Int) : Entity {
  val notebookId: DebugConsoleNotebookId by notebookIdAttr

  val parent: DebugConsoleEntity by parentAttr

  val notebook: NotebookEntity by notebookAttr

  companion object : EntityType<DebugConsoleNotebookEntity>(DebugConsoleNotebookEntity::class, DebugConsoleNotebookEntityCompanionClosure) {
    /**
     * `UNIQUE` indexing allows at most one entity per notebook id and lets the id be used for
     * lookups.
     */
    val notebookIdAttr = requiredTransient<DebugConsoleNotebookId>("notebookId", Indexing.UNIQUE)
    val parentAttr = requiredRef<DebugConsoleEntity>("parent", RefFlags.CASCADE_DELETE_BY)
    val notebookAttr = requiredRef<NotebookEntity>("notebook", RefFlags.CASCADE_DELETE, RefFlags.CASCADE_DELETE_BY)
  }
}
