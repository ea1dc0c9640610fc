/*
 * Builds the popup that shows a debug value in full: the title in semi-bold above the value,
 * inside a column padded by 8 dp.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.common.debug.DebugEntity
import fleet.common.debug.DebugVariableEntity
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.protocol.debug.DebugValuePresentation
import fleet.protocol.debug.DebugVariablePresentation
import noria.NoriaContext
import noria.StateCell

internal class DebugViewDebugValueCellRendererClosure2x1x2x1(
  private val fullDebugValueState: StateCell<String?>,
  private val presentation: DebugValuePresentation,
  private val entity: DebugEntity,
  private val title: String,
) : (NoriaContext) -> Unit {
  /**
   * The shown value is the first non-null of these: the full value held in the state cell, the
   * variable entity's presentation value, or the captured presentation's value if it is a variable
   * presentation. When all are null, the text is empty.
   */
  override fun invoke(popup: NoriaContext) {
    // the full value, as the backend gave it, under the value's title
    val value = fullDebugValueState.read()
                ?: (entity as? DebugVariableEntity)?.presentation?.value
                ?: (presentation as? DebugVariablePresentation)?.value
                ?: ""
    popup.Column(modifier = Modifier.padding(8.dp)) {
      UiText(title, style = TextStyleKeys.defaultSemiBold)
      UiText(value)
    }
  }
}
