/*
 * Supplies a new, default ScrollState on each call.
 */
package fleet.frontend.debug

import noria.ui.core.ScrollState

internal object DebugConsoleViewRenderProcessNotebookScrollStateClosure3x1x1 : () -> ScrollState {
  override fun invoke(): ScrollState = ScrollState()
}
