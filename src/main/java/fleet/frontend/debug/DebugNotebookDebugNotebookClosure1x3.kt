/*
 * Draws the prompt input for the notebook model in the given context.
 */
package fleet.frontend.debug

import noria.NoriaContext

internal class DebugNotebookDebugNotebookClosure1x3(private val model: NotebookModel) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    context.promptInput(model)
  }
}
