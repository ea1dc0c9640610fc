/*
 * Supplies navigation data for a breakpoint row. If the row is the cursor and its breakpoint is a
 * LineBreakpoint, it puts a location for the breakpoint's file and line into focus data under the
 * navigation key. In every other case, nothing is added.
 */
package fleet.frontend.debug

import fleet.frontend.navigation.FileViewLocation
import fleet.frontend.navigation.NavigationCaretPosition
import fleet.frontend.navigation.NavigationDataKeys
import fleet.frontend.navigation.fileViewId
import fleet.frontend.navigation.navigationData
import fleet.frontend.navigation.navigationLocation
import fleet.navigation.common.api.ViewLocation
import fleet.protocol.debug.FleetBreakpoint
import fleet.protocol.debug.LineBreakpoint
import noria.ui.components.tree.TreeItemOpts
import noria.ui.core.FocusDataContext

internal class BreakpointsViewBreakpointTreeTreeItemsClosure5x1x1x2(
  private val opts: TreeItemOpts,
  private val breakpoint: FleetBreakpoint
) : (FocusDataContext) -> Unit {
  override fun invoke(focusData: FocusDataContext) {
    if (opts.isCursor) {
      // Other FleetBreakpoint kinds are skipped, so they give the focused row no navigation
      // target.
      if (breakpoint is LineBreakpoint) {
        // The target is the file view, with one caret position at breakpoint.line and no column
        // argument.
        focusData.put(
          NavigationDataKeys.navigationData,
          navigationData(
            viewLocation = ViewLocation(
              viewId = fileViewId,
              viewLocation = FileViewLocation(
                navigationLocation = navigationLocation(breakpoint.file),
                caretPositions = listOf(
                  NavigationCaretPosition.LineColumn(
                    lineNum = breakpoint.line)
                )
              )
            )
          )
        )
      }
    }
  }
}
