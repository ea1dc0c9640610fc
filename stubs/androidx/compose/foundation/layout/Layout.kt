// Stand-in for the host IDE: Compose's layout containers. Row, Column and Box record a container node; their scopes
// are the recording context itself.
package androidx.compose.foundation.layout

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import fleet.host.ui.ui
import noria.NoriaContext

interface RowScope : NoriaContext {
  fun Modifier.weight(weight: Float): Modifier = this
}

interface ColumnScope : NoriaContext {
  fun Modifier.weight(weight: Float): Modifier = this
}

interface BoxScope : NoriaContext

/**
 * This stub only records a row node and ignores verticalAlignment, unlike Compose, whose Row
 * places children horizontally and aligns them by it.
 */
fun NoriaContext.Row(modifier: Modifier = Modifier,
                     verticalAlignment: Alignment.Vertical = Alignment.Top,
                     content: RowScope.() -> Unit) {
  ui.child("row", modifier = modifier) { content() }
}

fun NoriaContext.Column(modifier: Modifier = Modifier,
                        reverseLayout: Boolean = false,
                        propagateMinConstraints: Boolean = false,
                        isolated: Boolean = false,
                        fillMaxSize: Boolean = false,
                        focusable: Boolean = false,
                        content: ColumnScope.() -> Unit) {
  ui.child("column", modifier = modifier) { content() }
}

fun NoriaContext.Box(modifier: Modifier = Modifier,
                     contentAlignment: Alignment = Alignment.TopStart,
                     propagateMinConstraints: Boolean = false,
                     content: BoxScope.() -> Unit = {}) {
  ui.child("box", modifier = modifier) { content() }
}
