package fleet.frontend.debug

import noria.model.ActionContext

// A row of the attach list that can be confirmed: confirming runs it with the current query
interface RunnableGotoItem {
  /**
   * Failures come back in the Result; attach turns them into exceptions.
   */
  fun ActionContext.run(query: String): Result<Any>
}

// Runs the item, throwing on failure so that the caller can show the message
internal fun RunnableGotoItem.attach(actionContext: ActionContext, query: String): Any =
  with(actionContext) { run(query) }.getOrThrow()
