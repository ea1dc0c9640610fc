package fleet.frontend.debug

import fleet.util.openmap.OpenMap

// Past the last step: back to the live prompt
internal object DebugNotebookPromptInputClosure3x2 : (OpenMap<PromptHistoryDomain>) -> OpenMap<PromptHistoryDomain> {
  /**
   * Without a step index, the prompt counts as live again.
   */
  override fun invoke(state: OpenMap<PromptHistoryDomain>): OpenMap<PromptHistoryDomain> = state.dissoc(CurrentHistoryStepIndex)
}
