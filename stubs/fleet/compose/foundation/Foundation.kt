// Stand-in for the host IDE: fleet's focus-binding modifiers (which pane of a view gets the focus).
package fleet.compose.foundation

import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import fleet.host.ui.UiNode
import noria.ClosureContext
import noria.ui.core.NodeAwareElement

class FocusBinding<T>(val get: ClosureContext.() -> T, val set: (Any?, T?) -> Unit)

fun Modifier.focusBinding(binding: FocusBinding<*>): Modifier = this

fun Modifier.focusBindingGroup(key: Any): Modifier = this

fun Modifier.defaultFocusOnEnter(requester: FocusRequester): Modifier = this

fun Modifier.autoFocus(): Modifier = this then AutoFocus

private object AutoFocus : NodeAwareElement {
  override fun attached(node: UiNode) {
    node.data["autoFocus"] = true
  }
}

fun Modifier.onFocusLost(onFocusLost: () -> Unit): Modifier = this
