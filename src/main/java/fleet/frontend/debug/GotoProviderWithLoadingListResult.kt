package fleet.frontend.debug

// One state of a loading goto list: the items found so far for the query, the extra action rows, and whether the search is over
data class GotoProviderWithLoadingListResult<T>(
  val query: String,
  val items: List<T>,
  val actions: List<ActionData> = emptyList(),
  val completed: Boolean,
)
