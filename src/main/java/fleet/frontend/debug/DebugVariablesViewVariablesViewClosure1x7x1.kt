/*
 * Renders the content of the variables panel inside a column. A fixed-height header holds the
 * "Variables" title and a toolbar pushed to the right, and the variables tree sits below it. The
 * toolbar and the tree are tagged as separate focus binding groups.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.foundation.focusBindingGroup
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import noria.ui.components.tree.TreeModel
import noria.ui.components.tree.treeView
import noria.ui.core.ActionContextCollector
import noria.ui.core.ScrollDirection

internal class DebugVariablesViewVariablesViewClosure1x7x1(
  private val actionContextCollector: ActionContextCollector,
  private val model: TreeModel<Any>,
) : (ColumnScope) -> Unit {
  override fun invoke(column: ColumnScope) {
    with(column) {
      Row(Modifier.height(DebugHeaderHeight), verticalAlignment = Alignment.CenterVertically) {
        UiText(
          "Variables",
          style = TextStyleKeys.defaultSemiBold,
          modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp),
        )
        // The weighted spacer takes all the leftover width, which pushes the toolbar row to the
        // right end of the header.
        Spacer(Modifier.weight(1f))
        // Toolbar actions are built from the given action context collector, and this row is
        // tagged as the Toolbar focus place.
        Row(
          Modifier.padding(horizontal = 8.dp, vertical = 8.dp).focusBindingGroup(DebugViewWatchesFocusPlace.Toolbar),
          verticalAlignment = Alignment.CenterVertically
        ) {
          variablesViewToolbar(actionContextCollector)
        }
      }
      // The tree fills the rest of the column's height below the header, scrolls vertically, and
      // is tagged as the Tree focus place.
      treeView(model, modifier = Modifier.fillMaxHeight().focusBindingGroup(DebugViewWatchesFocusPlace.Tree), direction = ScrollDirection.VERTICAL)
    }
  }
}
