/*
 * Builds a stack frame's context menu with up to two actions, Drop Frame and Toggle Hidden Frames,
 * each kept only when the frame allows it.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugStackFrameEntity
import fleet.compose.theme.components.Menu
import fleet.compose.theme.components.MenuItem
import fleet.frontend.ui.components.actionMenuItem
import fleet.frontend.ui.triggers.DebugActionIds
import noria.NoriaContext
import noria.ui.core.ActionContextCollector

internal class DebugThreadsViewToTreeItemClosure4x1x2x3(private val actionContextCollector: ActionContextCollector, private val stackFrame: DebugStackFrameEntity) : (NoriaContext) -> Unit {
  override fun invoke(ctx: NoriaContext) {
    // Slot 0 holds Drop Frame and slot 1 holds Toggle Hidden Frames; a null slot means that action
    // is left out.
    val actionItems = arrayOfNulls<MenuItem.Action>(2)
    // Both menu items are created before the checks, so actionMenuItem runs even for an action
    // that is then left out.
    val drop = ctx.actionMenuItem(DebugActionIds.DropFrame.id, actionContextCollector)
    actionItems[0] = run {
      if (stackFrame.canBeDropped) {
        drop

      }
      else {
        null
      }
    }
    val toggleFrames = ctx.actionMenuItem(DebugActionIds.ToggleHiddenFrames.id, actionContextCollector)
    actionItems[1] = run {
      if (stackFrame.presentation.canBeHidden) {
        toggleFrames

      }
      else {
        null
      }
    }
    // listOfNotNull removes the null slots. For example, a frame that cannot be dropped but can be
    // hidden gives a one-item menu, and a frame with neither gives an empty one.
    ctx.Menu(listOfNotNull(*actionItems))
  }
}
