package fleet.frontend.debug

import kotlinx.coroutines.CoroutineScope
import noria.model.ActionContext
import noria.model.Propagate

// A note's input has no history: ArrowUp goes on to the editor
internal object DebugNotebookInputClosure : (CoroutineScope, ActionContext) -> Propagate {
  /**
   * The event is handled but still passed on to the next handler.
   */
  override fun invoke(scope: CoroutineScope, actionContext: ActionContext): Propagate = Propagate.CONTINUE
}
