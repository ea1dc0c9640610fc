// Stand-in for the host IDE: segmented buttons. A "segmented" row of "segment" nodes (flag selected, "click").
package fleet.compose.theme.components.segmented

import androidx.compose.ui.graphics.Color
import fleet.host.ui.ui
import noria.NoriaContext

fun NoriaContext.SingleChoiceSegmentedButtonRow(checkedBackgroundColor: Color, content: SingleChoiceSegmentedButtonRowScope.() -> Unit) {
  ui.child("segmented") { content() }
}

fun SingleChoiceSegmentedButtonRowScope.SegmentedButton(selected: Boolean, onClick: () -> Unit, content: NoriaContext.() -> Unit) {
  val node = ui.child("segment") { content() }
  if (selected) node.flags.add("selected")
  node.on("click") { onClick() }
}
