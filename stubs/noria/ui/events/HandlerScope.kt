// Stand-in for the host IDE: the receiver of click and confirm handlers.
package noria.ui.events

import noria.model.ActionContext

interface HandlerScope {
  val actionContext: ActionContext
}
