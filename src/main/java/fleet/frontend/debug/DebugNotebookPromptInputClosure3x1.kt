/*
 * Moves the prompt's history cursor forward: the stored step index becomes the captured index plus
 * one.
 */
package fleet.frontend.debug

import fleet.util.openmap.OpenMap

// One step forward in the history
internal class DebugNotebookPromptInputClosure3x1(private val currentIndex: Int) : (OpenMap<PromptHistoryDomain>) -> OpenMap<PromptHistoryDomain> {
  override fun invoke(state: OpenMap<PromptHistoryDomain>): OpenMap<PromptHistoryDomain> = state.assoc(CurrentHistoryStepIndex, currentIndex + 1)
}
