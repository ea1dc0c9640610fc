// Stand-in for the host IDE: progress indicators.
package fleet.compose.theme.components.progressIndicators

import fleet.host.ui.UiNode
import fleet.host.ui.ui
import noria.NoriaContext

enum class ProgressState { RUNNING, FINISHED }

class ProgressIndicator internal constructor(internal val node: UiNode)

fun ProgressIndicator.setState(state: ProgressState) {
  node.flags.removeAll(ProgressState.entries.map { it.name.lowercase() }.toSet())
  node.flags.add(state.name.lowercase())
}

fun NoriaContext.ProgressIndicatorBox(content: NoriaContext.(ProgressIndicator) -> Unit) {
  ui.child("progress") { content(ProgressIndicator(node)) }
}

fun ProgressSpinner(ctx: NoriaContext) {
  ctx.ui.child("spinner")
}
