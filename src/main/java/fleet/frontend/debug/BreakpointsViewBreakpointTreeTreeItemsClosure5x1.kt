/*
 * Renders one breakpoint tree item wrapped in a context menu. The menu items are built from the
 * ActionContext handed to itemsBuilder, so they follow every breakpoint entity in that context
 * rather than only this row, while each action closure captures this row's entity. The row itself
 * is a 24 dp tall TreeItemDecoration with the tree's default start and end padding. Its focus data
 * is derived from opts and the breakpoint, and its content comes from a closure over the entity.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.common.debug.DebugBreakpointEntity
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.components.withMenu
import fleet.frontend.ui.triggers.DebugActionIds
import fleet.protocol.debug.FleetBreakpoint
import noria.NoriaContext
import noria.model.ActionContext
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItemDecoration
import noria.ui.components.tree.TreeItemOpts
import noria.ui.components.tree.defaultTreeItemEndPadding
import noria.ui.components.tree.defaultTreeItemStartPadding
import noria.ui.components.triggerToShortcut
import noria.ui.core.focusData

internal class BreakpointsViewBreakpointTreeTreeItemsClosure5x1(
  private val entity: DebugBreakpointEntity,
  private val breakpoint: FleetBreakpoint,
) : (NoriaContext, TreePath, TreeItemOpts) -> Unit {
  override fun invoke(context: NoriaContext, path: TreePath, opts: TreeItemOpts) {
    // Builds the menu for the entities in the given context; the toggle item's label is the first
    // element of the pair from toggleBreakpointsActionName.
    val itemsBuilder: NoriaContext.(ActionContext) -> List<MenuItem> = { ctx ->
      val entities = ctx.breakpointEntities
      // A selection containing a default breakpoint only offers toggling, not removal
      if (entities.any { it.debugBreakpoint.default }) {
        // Each item shows the shortcut bound to its action id as subText.
        listOf(
          MenuItem.Action(
            text = toggleBreakpointsActionName(entities).first,
            subText = triggerToShortcut(DebugActionIds.ToggleBreakpointEnabled.id),
            action = BreakpointsViewBreakpointTreeTreeItemsItemsBuilderClosure5x1x1x2(entity),
          )
        )
      }
      else {
        listOf(
          MenuItem.Action(
            text = if (entities.size > 1) "Remove Breakpoints" else "Remove Breakpoint",
            subText = triggerToShortcut(DebugActionIds.DeleteBreakpoint.id),
            action = BreakpointsViewBreakpointTreeTreeItemsItemsBuilderClosure5x1x1x3(entity),
          ),
          MenuItem.Action(
            text = toggleBreakpointsActionName(entities).first,
            subText = triggerToShortcut(DebugActionIds.ToggleBreakpointEnabled.id),
            action = BreakpointsViewBreakpointTreeTreeItemsItemsBuilderClosure5x1x1x4(entity),
          )
        )
      }
    }
    context.withMenu(itemsBuilder) {
      TreeItemDecoration(
        path,
        opts,
        BreakpointsViewBreakpointTreeTreeItemsClosure5x1x1x1,
        Modifier
          .padding(
            start = defaultTreeItemStartPadding(),
            end = defaultTreeItemEndPadding(),
          ).height(24.dp)
          .focusData(BreakpointsViewBreakpointTreeTreeItemsClosure5x1x1x2(opts, breakpoint)),
        content = BreakpointsViewBreakpointTreeTreeItemsClosure5x1x1x3(entity),
      )
    }
  }
}
