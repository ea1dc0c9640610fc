/*
 * Starts the prompt's history state empty, with no step index and no saved text.
 */
package fleet.frontend.debug

import fleet.util.openmap.OpenMap

internal object DebugNotebookPromptInputPromptStateClosure : () -> OpenMap<PromptHistoryDomain> {
  override fun invoke(): OpenMap<PromptHistoryDomain> = OpenMap.empty()
}
