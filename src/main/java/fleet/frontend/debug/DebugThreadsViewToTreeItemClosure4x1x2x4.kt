/*
 * Renders a frame row by delegating to stackFrameClickable with the menu origin cell, tree path,
 * adjusted options and frame captured at construction.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugStackFrameEntity
import fleet.compose.theme.components.MenuOrigin
import noria.NoriaContext
import noria.StateCell
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItemOpts

internal class DebugThreadsViewToTreeItemClosure4x1x2x4(private val menuOriginState: StateCell<MenuOrigin?>, private val treePath: TreePath, private val adjustedOpts: TreeItemOpts, private val stackFrame: DebugStackFrameEntity) : (NoriaContext) -> Unit {
  override fun invoke(ctx: NoriaContext) = ctx.stackFrameClickable(menuOriginState, treePath, adjustedOpts, stackFrame)
}
