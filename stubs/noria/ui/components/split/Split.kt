// Stand-in for the host IDE: noria's split view.
package noria.ui.components.split

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import fleet.host.ui.ui
import noria.NoriaContext
import noria.StateCell

enum class SplitDirection { HORIZONTAL, VERTICAL }

enum class SplitPart { FIRST, SECOND }

sealed class StretchPolicy {
  data class Ratio(val ratio: Float, val minRatio: Float) : StretchPolicy()
  data class PartPreserve(val part: SplitPart, val size: Dp, val minSize: Dp) : StretchPolicy()
}

data class SplitState(val policy: StretchPolicy) {
  companion object {
    fun fromPolicy(policy: StretchPolicy): SplitState = SplitState(policy)
  }
}

class SplitModel internal constructor(val direction: SplitDirection)

interface SplitContext {
  fun first(visible: Boolean = true, content: NoriaContext.() -> Unit)

  fun second(content: NoriaContext.() -> Unit)
}

fun NoriaContext.splitView(
  direction: SplitDirection,
  policy: StretchPolicy,
  state: StateCell<SplitState>? = null,
  modifier: Modifier = Modifier,
  splitState: StateCell<SplitState>? = null,
  content: ((SplitContext, SplitModel) -> Unit)? = null,
  viewFactory: ((SplitContext, SplitModel) -> Unit)? = null,
) {
  ui.child("split", null, modifier) {
    val panes = object : SplitContext {
      override fun first(visible: Boolean, content: NoriaContext.() -> Unit) {
        if (visible) child("group") { content() }
      }

      override fun second(content: NoriaContext.() -> Unit) {
        child("group") { content() }
      }
    }
    (content ?: viewFactory)?.invoke(panes, SplitModel(direction))
  }
}
