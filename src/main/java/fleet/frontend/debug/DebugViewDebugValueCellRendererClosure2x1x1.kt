/*
 * Renders the text of a debug value cell in a row. A variable entity goes through the
 * single-fragment renderer. Any other entity joins the captured presentation's text fragments into
 * one string, which is shown with the tree matcher's highlighting in the given style and color.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.graphics.Color
import fleet.common.debug.DebugEntity
import fleet.common.debug.DebugVariableEntity
import fleet.compose.theme.ThemeKey
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.compose.theme.text.TextSpec
import fleet.protocol.debug.DebugValuePresentation
import noria.ui.components.tree.TreeItemOpts

internal class DebugViewDebugValueCellRendererClosure2x1x1(
  private val color: Color,
  private val presentation: DebugValuePresentation,
  private val treeItemOpts: TreeItemOpts,
  private val textStyleKey: ThemeKey<TextSpec>,
  private val colors: ItemCellColors,
  private val entity: DebugEntity,
) : (RowScope) -> Unit {
  override fun invoke(row: RowScope) {
    with(row) {
      if (entity is DebugVariableEntity) {
        // For a variable, the entity's current presentation is read, not the captured one.
        renderSingleFragmentVariablePresentation(entity.presentation, treeItemOpts, textStyleKey, color, colors)
      }
      else {
        // The fragments are joined with no separator, and each is turned into text by
        // DebugViewDebugValueCellRendererClosure2x1x1x1.
        val text = presentation.textFragments.fragments.joinToString("", transform = DebugViewDebugValueCellRendererClosure2x1x1x1)
        UiText(buildStringWithMatcher(text, treeItemOpts.matcher, textStyleKey, color), style = textStyleKey)
      }
    }
  }
}
