/*
 * Renders the debug sessions as a scrollable, selectable list in which each row shows a status
 * icon followed by the session title. Choosing exactly one row launches a coroutine in the plugin
 * scope that selects that session's notebook in the debug console. Scroll and selection state live
 * in the caller's list state cell rather than in this object.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.suspension
import fleet.compose.theme.components.Trim
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.compose.theme.components.itemCellColors
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.icons.IconKeys
import fleet.frontend.ui.icons.statusIcon
import fleet.kernel.plugins.PluginScope

import kotlinx.coroutines.launch

import noria.NoriaContext
import noria.StateCell
import noria.ui.components.list.ListState
import noria.ui.components.list.ListViewOptions
import noria.ui.components.list.defaultListCell
import noria.ui.components.list.defaultListItemSpacing
import noria.ui.components.list.listModel
import noria.ui.components.list.listView
import noria.ui.core.FadeOptions

internal class DebugViewProcessesDebugViewClosure(
  private val debugSessions: List<DebugSessionEntity>,
  private val listState: StateCell<ListState>,
  private val scope: PluginScope,
) : (NoriaContext) -> Unit {
  override fun invoke(noriaContext: NoriaContext) {
    with(noriaContext) {
      val listItemSpacing = defaultListItemSpacing()
      // The fade uses the island background color with 16dp of bottom padding, and the item
      // spacing is the default value read just above.
      val listModel = listModel(
        debugSessions,
        listState = listState,
        viewOptions = ListViewOptions(
          scrollbar = true,
          fadeOptions = FadeOptions(theme[ThemeKeys.islandBackground], PaddingValues(bottom = 16.dp)),
          listItemSpacing = listItemSpacing
        ),
        onSelect = { selected ->
          // only a single selected session switches the debug console
          selected.singleOrNull()?.let { debugSession ->
            scope.launch {
              // Launched in the plugin scope, so the selection callback returns without waiting
              // for this work.
              selectNotebookInDebugConsole(debugSession)
            }
          }
        },
        renderer = { item, opts ->
          defaultListCell(
            opts,
            { cellOpts -> itemCellColors(cellOpts) },
            Modifier.height(22.dp),
          ) { colors ->
            with(this as NoriaContext) {
              // Shows the breakpoint icon when the session has a suspension and the running icon
              // otherwise, with the parent's icon as the base.
              statusIcon(
                item.parent.icon,
                if (item.suspension == null) IconKeys.Process.processRunning
                else IconKeys.Process.onBreakpoint
              )
              Spacer(Modifier.width(4.dp))
              // The title uses the row's text color and is trimmed in the middle when too long, so
              // both of its ends stay visible.
              UiText(buildStringWithMatcher(item.title, color = colors.text), style = TextStyleKeys.default, trim = Trim.Middle)
            }
          }
        }
      )
      // The list asks for focus when it is shown.
      listView(listModel, requestFocus = true)
    }
  }
}
