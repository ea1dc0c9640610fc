package fleet.frontend.debug

import fleet.frontend.ui.gotoPanel.GotoMatcher

/**
 * One state of the attach panel: the enabled manual-attach actions, the query, the processes found so far grouped by
 * their provider, the matcher used for highlighting, and whether every provider has finished.
 */
data class AttachToProcessGotoResult(
  val actions: List<AttachToProcessGotoItem.Action>,
  val query: String,
  val error: Throwable? = null,
  val processes: Map<String, List<AttachToProcessGotoItem.ProcessItem>>,
  val matcherUsed: GotoMatcher,
  val completed: Boolean = false,
)
