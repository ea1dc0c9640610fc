/*
 * Draws the header row for a group of breakpoints. The row is a 24dp-high decorated tree item
 * holding an optional icon, the group label in semibold, and a checkbox for the whole group pushed
 * to the row's end. The icon comes from the renderer for the type of one representative breakpoint
 * in the group. When the label is null, nothing is drawn.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.common.debug.DebugBreakpointEntity
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.itemCellColors
import fleet.compose.theme.keys.TextStyleKeys
import noria.NoriaContext
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItemDecoration
import noria.ui.components.tree.TreeItemOpts
import noria.ui.components.tree.defaultTreeItemEndPadding
import noria.ui.components.tree.defaultTreeItemStartPadding

internal class BreakpointsViewBreakpointTreeRootClosure2(
  private val rootNodeItem: String?,
  private val debugBreakpointEntities: List<DebugBreakpointEntity>
) : (NoriaContext, TreePath, TreeItemOpts) -> Unit {

  override fun invoke(context: NoriaContext, path: TreePath, opts: TreeItemOpts) {
    context.apply {
      // With a null label, not even the decoration is emitted, so the row stays empty.
      if (rootNodeItem != null) {
        TreeItemDecoration(
          treePath = path,
          opts = opts,
          colorsProvider = { itemCellColors(it) },
          modifier = Modifier.padding(
            start = defaultTreeItemStartPadding(),
            end = defaultTreeItemEndPadding(),
          ).height(24.dp),
        ) { _, _, _ ->
          // The group icon follows the first enabled breakpoint, or the first one if none is enabled
          val breakpointEntity = debugBreakpointEntities.find { it.debugBreakpoint.enabled }
            ?: debugBreakpointEntities.first()
          // A labelled group must hold at least one entity, since first() throws
          // NoSuchElementException on an empty list. A null from unwrap skips the icon.
          val fleetBreakpoint = breakpointEntity.debugBreakpoint.unwrap()
          val renderer = fleetBreakpoint?.breakpointType?.let { getRenderer(it) }
          // The icon depends on the representative entity's registered flag as well as its
          // breakpoint. A missing renderer or a null icon leaves the row without one.
          val icon = fleetBreakpoint?.let { renderer?.getIcon(it, breakpointEntity.registered) }
          if (icon != null) {
            val colors = itemCellColors(opts)
            Icon(
              icon = icon,
              colors = colors.palette,
            )
            // The 4dp gap is added only alongside the icon, so a label without an icon starts
            // flush at the padding.
            Spacer(Modifier.width(4.dp))
          }
          UiText(
            rootNodeItem,
            textStyleKey = TextStyleKeys.defaultSemiBold,
          )
          // The weighted spacer takes up all spare width, which pushes the checkbox to the end of
          // the row.
          Spacer(Modifier.weight(1F))
          // The checkbox receives every entity in the group, not only the one that chose the icon.
          BreakpointGroupCheckbox(debugBreakpointEntities)
        }
      }
    }
  }
}
