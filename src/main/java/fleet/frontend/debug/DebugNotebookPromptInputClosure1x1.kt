package fleet.frontend.debug

import fleet.util.openmap.OpenMap

// A confirmed prompt starts again at the live prompt
internal object DebugNotebookPromptInputClosure1x1 : (OpenMap<PromptHistoryDomain>) -> OpenMap<PromptHistoryDomain> {
  /**
   * Empties the whole map, dropping both the step index and the saved text.
   */
  override fun invoke(state: OpenMap<PromptHistoryDomain>): OpenMap<PromptHistoryDomain> = OpenMap.empty()
}
