package fleet.frontend.debug

import andel.text.Text
import fleet.util.openmap.OpenMap

// One step back in the history; leaving the live prompt saves its text
internal class DebugNotebookPromptInputClosure2x1(
  private val currentIndex: Int,
  private val model: NotebookModel,
  private val text: Text,
) : (OpenMap<PromptHistoryDomain>) -> OpenMap<PromptHistoryDomain> {
  /**
   * The live prompt sits at index history.size. Example: with 3 steps, Up from 3 saves the text
   * and goes to step 2.
   */
  override fun invoke(state: OpenMap<PromptHistoryDomain>): OpenMap<PromptHistoryDomain> =
    (if (currentIndex == model.history.size) state.assoc(CurrentPromptText, text) else state)
      .assoc(CurrentHistoryStepIndex, currentIndex - 1)
}
