/*
 * Renders one debug value cell into a row: the value's presentation in a nested Row, followed by a
 * link when the entity is a variable whose action is a RunDebugVariableAction. The link's popup
 * content and its click handler are given the same two state objects, one for the full value and
 * one for whether the popup is shown.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import fleet.common.debug.DebugEntity
import fleet.common.debug.DebugVariableEntity
import fleet.compose.theme.ThemeKey
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.text.TextSpec
import fleet.kernel.plugins.PluginScope
import fleet.protocol.debug.DebugValuePresentation
import fleet.protocol.debug.DebugVariableAction
import noria.state
import noria.ui.components.Link
import noria.ui.components.closeablePopup
import noria.ui.components.tree.TreeItemOpts

/**
 * title and pluginScope are read only on the link path; the other fields feed the nested cell
 * content, and presentation and entity also go to the popup.
 */
internal class DebugViewDebugValueCellRendererClosure2x1(
  private val entity: DebugEntity,
  private val color: Color,
  private val presentation: DebugValuePresentation,
  private val treeItemOpts: TreeItemOpts,
  private val textStyleKey: ThemeKey<TextSpec>,
  private val colors: ItemCellColors,
  private val title: String,
  private val pluginScope: PluginScope,
) : (RowScope) -> Unit {
  override fun invoke(row: RowScope) {
    with(row) {
      // Only a variable gets weight 1, so its value row fills the width left over after any link
      // that follows it; other entities keep their natural width.
      val weightModifier: Modifier = if (entity is DebugVariableEntity) Modifier.weight(1.0f)
      else Modifier
      Row(
        modifier = weightModifier,
        content = DebugViewDebugValueCellRendererClosure2x1x1(
          color,
          presentation,
          treeItemOpts,
          textStyleKey,
          colors,
          entity
        )
      )
      // No spacer, states or link are created unless both checks pass: the entity is a variable
      // and its action casts to RunDebugVariableAction.
      if (entity is DebugVariableEntity) {
        (entity.action as? DebugVariableAction.RunDebugVariableAction)?.let { action ->
          Spacer(modifier = Modifier.width(4.dp))
          // Both states are created inside this branch, and the same objects are shared by the
          // popup modifier and the click handler below.
          val fullDebugValueState = state(DebugViewDebugValueCellRendererFullDebugValueStateClosure2x1x2x1)
          val popupIsShown = state(DebugViewDebugValueCellRendererPopupIsShownClosure2x1x2x1)

          // Each removePrefix strips at most one copy, in this order: "...abc" and "…abc" become
          // "abc", "…...abc" becomes "...abc", and "......abc" becomes "...abc".
          Link(
            text = action.linkText.removePrefix("...").removePrefix("…"),
            modifier = Modifier.closeablePopup(
              popupIsShown = popupIsShown,
              expanded = DebugViewDebugValueCellRendererClosure2x1x2x1(fullDebugValueState, presentation, entity, title)
            ),
            onClick = DebugViewDebugValueCellRendererClosure2x1x2x2(pluginScope, entity, action, fullDebugValueState, popupIsShown),
          )
        }
      }
    }
  }
}
