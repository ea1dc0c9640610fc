// Stand-in for the host IDE: resizable boxes of the theme. Sizes are inert; a Resizable renders its content.
package fleet.compose.theme.layout

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import fleet.compose.theme.Edge
import fleet.host.ui.ui
import noria.NoriaContext
import noria.StateCell

data class ProposedSize(val width: Dp? = null, val height: Dp? = null)

fun Resizable(ctx: NoriaContext, proposedSize: StateCell<ProposedSize>, edges: Set<Edge>, content: (BoxScope) -> Unit) {
  ctx.ui.child("box") { content(this) }
}

fun Modifier.outset(outset: Dp): Modifier = this
