/*
 * Draws one tree row that says a detached variable's children cannot be fetched, followed by a
 * link that calls the supplied click handler. The class is itself a function of context, path and
 * options, so a tree can call it for each row. invoke wraps the content in TreeItemDecoration,
 * which works out the row colors and passes them to the content lambda.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.itemCellColors
import fleet.compose.theme.components.withTooltip
import fleet.compose.theme.keys.TextStyleKeys

import noria.NoriaContext
import noria.model.components.TreePath
import noria.ui.components.Link
import noria.ui.components.tree.TreeItemDecoration
import noria.ui.components.tree.TreeItemOpts
import noria.ui.components.tree.defaultTreeItemDecorationModifier
import noria.ui.events.HandlerScope

/**
 * Tree item shown when the children of a detached variable cannot be fetched;
 * offers a link that re-evaluates the root variable.
 */
internal class DebugVariablesViewUnavailableDetachedDebugChildrenItemClosure(
  private val onEvaluateClick: (HandlerScope) -> Unit,
) : (NoriaContext, TreePath, TreeItemOpts) -> Unit {

  override fun invoke(
    context: NoriaContext,
    treePath: TreePath,
    opts: TreeItemOpts,
  ) {
    // Colors come from itemCellColors for the row's state; the content lambda uses only the third
    // argument, the colors.
    context.TreeItemDecoration(
      treePath,
      opts,
      { itemCellColors(it) },
      context.defaultTreeItemDecorationModifier(),
    ) { _, _, colors ->
      val text = "Cannot fetch detached variable"
      // The tooltip repeats the label, so its full text can still be read.
      withTooltip(text) {
        UiText(text, colors.secondaryText, TextStyleKeys.defaultItalic)
      }
      // A 4 dp gap keeps the label apart from the link.
      Spacer(Modifier.width(4.dp))
      withTooltip("Click to rerun the root variable evaluation") {
        // The closure does no work on click itself; onEvaluateClick gets the HandlerScope.
        Link("\u2026evaluate", onClick = onEvaluateClick)
      }
    }
  }
}
