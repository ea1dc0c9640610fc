package fleet.frontend.debug

import kotlinx.coroutines.CoroutineScope
import noria.model.ActionContext
import noria.model.CommonTrigger
import noria.model.Propagate
import noria.model.performAction

// Enter in an input confirms it instead of wrapping the line
internal object DebugNotebookInputClosure3x1x4x1 : (CoroutineScope, ActionContext) -> Propagate {
  override fun invoke(scope: CoroutineScope, actionContext: ActionContext): Propagate {
    // Confirm runs first. STOP then keeps Enter from also reaching the editor as a newline.
    actionContext.performAction(CommonTrigger.Confirm)
    return Propagate.STOP
  }
}
