/*
 * Lists every notebook entity in the database, whatever console or session it belongs to. The
 * rendering context is not read.
 */
package fleet.frontend.debug

import noria.NoriaContext

internal object DebugConsoleViewRenderDebugConsoleViewDebugNotebooksClosure : (NoriaContext) -> List<DebugConsoleNotebookEntity> {
  override fun invoke(context: NoriaContext): List<DebugConsoleNotebookEntity> = DebugConsoleNotebookEntity.all().toList()
}
