// Stand-in for the host IDE: checkboxes. A "checkbox" node flagged checked or partial; "click" toggles it.
package fleet.compose.theme.components.checkbox

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import fleet.compose.theme.InteractionState
import fleet.host.ui.ui
import noria.NoriaContext

enum class CheckboxState { Checked, Unchecked, Partial }

interface CheckboxColors {
  fun NoriaContext.borderColor(checkboxState: CheckboxState, interactionState: InteractionState): Color

  fun NoriaContext.boxColor(checkboxState: CheckboxState, interactionState: InteractionState): Color

  fun NoriaContext.iconColor(checkboxState: CheckboxState, interactionState: InteractionState): Color

  fun NoriaContext.contentColor(checkboxState: CheckboxState, interactionState: InteractionState): Color

  fun NoriaContext.focusRingColor(checkboxState: CheckboxState): Color
}

object CheckboxDefaults {
  private val plain = object : CheckboxColors {
    override fun NoriaContext.borderColor(checkboxState: CheckboxState, interactionState: InteractionState) = Color.Black
    override fun NoriaContext.boxColor(checkboxState: CheckboxState, interactionState: InteractionState) = Color.White
    override fun NoriaContext.iconColor(checkboxState: CheckboxState, interactionState: InteractionState) = Color.Black
    override fun NoriaContext.contentColor(checkboxState: CheckboxState, interactionState: InteractionState) = Color.Black
    override fun NoriaContext.focusRingColor(checkboxState: CheckboxState) = Color.Transparent
  }

  fun colors(): CheckboxColors = plain
}

/**
 * The colors argument is ignored in this stub, which paints nothing, while the real Fleet checkbox
 * draws its border, box, icon and focus ring with these colours.
 */
fun NoriaContext.Checkbox(checked: Boolean, onCheckedChange: (Boolean) -> Unit, modifier: Modifier = Modifier, colors: CheckboxColors = CheckboxDefaults.colors()) =
  checkbox(if (checked) "checked" else null, modifier) { onCheckedChange(!checked) }

fun NoriaContext.TriStateCheckbox(state: CheckboxState, onClick: () -> Unit, colors: CheckboxColors = CheckboxDefaults.colors()) =
  checkbox(state.name.lowercase().takeIf { state != CheckboxState.Unchecked }, Modifier, onClick)

private fun NoriaContext.checkbox(flag: String?, modifier: Modifier, onClick: () -> Unit) {
  val node = ui.child("checkbox", null, modifier)
  flag?.let(node.flags::add)
  node.on("click") { onClick() }
}
