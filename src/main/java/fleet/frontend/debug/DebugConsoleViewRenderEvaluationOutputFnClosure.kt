/*
 * Renders an evaluation result as a full-height, vertically scrolling tree. When the tree loses
 * focus, a closure built on the same treeModel is called.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.ui.Modifier
import fleet.compose.foundation.onFocusLost
import noria.NoriaContext
import noria.impl.RTenterScope
import noria.impl.RTexitScope
import noria.ui.components.tree.TreeModel
import noria.ui.components.tree.treeView
import noria.ui.core.ScrollDirection

internal class DebugConsoleViewRenderEvaluationOutputFnClosure(private val treeModel: TreeModel<Any>) : Function1<NoriaContext, Unit> {
  override fun invoke(context: NoriaContext) {
    context.RTenterScope(159)
    val modifier = Modifier.fillMaxHeight()
    // onFocusLost is chained after fillMaxHeight, so the tree gets both modifiers.
    context.treeView(treeModel, scrollDirection = ScrollDirection.VERTICAL, modifier = modifier.onFocusLost(DebugConsoleViewRenderEvaluationOutputFnClosure1x1(treeModel)))
    context.RTexitScope()
  }
}
