/*
 * Renders one row of the debug console's notebook list. The row is a cell wrapped with the
 * notebook's context menu, holding an optional status icon for its session and the notebook title
 * with filter matches highlighted.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.Trim
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.compose.theme.components.itemCellColors
import fleet.compose.theme.components.withMenu
import fleet.compose.theme.keys.TextStyleKeys
import fleet.frontend.ui.icons.statusIcon
import noria.NoriaContext
import noria.ui.components.list.ListItemOpts
import noria.ui.components.list.defaultListCell

internal object DebugConsoleViewNotebooksListViewNotebooksListModelClosure2 : (NoriaContext, DebugConsoleNotebookEntity, ListItemOpts) -> Unit {
  override fun invoke(context: NoriaContext, item: DebugConsoleNotebookEntity, opts: ListItemOpts) {
    context.withMenu({ getNotebookMenuItems(item) }) {
      defaultListCell(opts, {
        itemCellColors(it)
      }) {
        // A notebook without a session gets neither icon nor spacer, so its title starts at the
        // cell edge.
        item.notebook.sessionEntity?.let { session ->
          statusIcon(session.parent.icon, session.parent.runStatusIcon)
          Spacer(Modifier.width(4.dp))
        }
        // Long titles are trimmed in the middle, and the text color comes from the cell's color
        // set passed into this block.
        UiText(buildStringWithMatcher(item.notebookId.title, opts.matcher, color = it.text), style = TextStyleKeys.Default, trim = Trim.Middle)
      }
    }
  }
}
