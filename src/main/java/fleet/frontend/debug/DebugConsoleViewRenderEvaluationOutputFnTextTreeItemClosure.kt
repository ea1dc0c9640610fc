/*
 * Renders one tree row that shows a fixed string as multiline text in the code text style. The row
 * is wrapped in the standard tree item decoration with the default start and end padding.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import noria.NoriaContext
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItemDecoration
import noria.ui.components.tree.TreeItemOpts
import noria.ui.components.tree.defaultTreeItemEndPadding
import noria.ui.components.tree.defaultTreeItemStartPadding
import noria.ui.core.boundary

/**
 * Instances act as the per-item render function that a tree calls with its context, path and
 * options.
 */
internal class DebugConsoleViewRenderEvaluationOutputFnTextTreeItemClosure(val text: String) : (NoriaContext, TreePath, TreeItemOpts) -> Unit {
  override fun invoke(scope: NoriaContext, treePath: TreePath, opts: TreeItemOpts) {
    scope.boundary {
      // The content lambda ignores its three arguments, so a row depends only on text and looks
      // the same at any path or with any options.
      TreeItemDecoration(treePath, opts, DebugConsoleViewRenderEvaluationOutputFnTextTreeItemClosure1x1x1,
        modifier = Modifier.padding(start = defaultTreeItemStartPadding(), end = defaultTreeItemEndPadding())) { _, _, _ ->
        UiText(text, textStyle = TextStyleKeys.code, paragraphStyle = NoriaParagraphStyle.multiline)
      }
    }
  }
}
