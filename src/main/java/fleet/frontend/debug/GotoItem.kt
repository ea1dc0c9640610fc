package fleet.frontend.debug

import noria.model.Trigger

// A row of a loading goto list, also its key
internal sealed class GotoItem {
  /**
   * Singletons, so every separator row, and every loading row, shares one key.
   */
  object Separator : GotoItem()
  object Loading : GotoItem()
  data class Item<T>(val item: T) : GotoItem()
  data class Action(val title: String, val action: Trigger) : GotoItem()
}
