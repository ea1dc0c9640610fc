// Stand-in for the host IDE: the rest of noria's UI core: boundaries, focus state, scrolling options.
package noria.ui.core

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import noria.NoriaContext
import noria.SimpleStateCell
import noria.StateCell

class FadeOptions(val color: Color, val padding: PaddingValues)

enum class ScrollDirection { VERTICAL, HORIZONTAL }

data class ScrollState(val position: DpOffset = DpOffset(0.dp, 0.dp))

fun NoriaContext.boundary(body: NoriaContext.() -> Unit) = body()

fun NoriaContext.focusState(): StateCell<Boolean> = SimpleStateCell(false)
