// Stand-in for the host IDE: fleet's focus-binding modifiers (which pane of a view gets the focus). Focus is the
// frontend's concern; these are inert.
package fleet.compose.foundation

import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import noria.ClosureContext

/** Where the focus goes inside a view: read with [get], stored with [set]. */
class FocusBinding<T>(val get: ClosureContext.() -> T, val set: (Any?, T?) -> Unit)

fun Modifier.focusBinding(binding: FocusBinding<*>): Modifier = this

fun Modifier.focusBindingGroup(key: Any): Modifier = this

fun Modifier.defaultFocusOnEnter(requester: FocusRequester): Modifier = this

fun Modifier.autoFocus(): Modifier = this

fun Modifier.onFocusLost(onFocusLost: () -> Unit): Modifier = this
