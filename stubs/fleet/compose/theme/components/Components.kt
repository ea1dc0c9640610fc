// Stand-in for the host IDE: the theme's components.
package fleet.compose.theme.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import fleet.compose.theme.ThemeKey
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.compose.theme.text.TextSpec
import fleet.compose.theme.theme
import fleet.host.ui.UiNode
import fleet.host.ui.ui
import noria.NoriaContext
import noria.model.ActionContext
import noria.model.ActionId
import noria.model.PopupDirection
import noria.model.PopupPlace
import noria.model.performAction
import noria.state
import noria.ui.components.PopupPosition
import noria.ui.components.closeEnclosingPopup
import noria.ui.components.popupIfOpen
import noria.ui.core.NodeAwareElement
import noria.ui.events.HandlerScope

fun interface Matcher {
  fun matches(text: String): Boolean
}

interface ItemOpts {
  val isCursor: Boolean
  val matcher: Matcher?
}

data class ItemCellColors(val text: Color, val secondaryText: Color, val background: Color, val palette: Any? = null)

fun NoriaContext.itemCellColors(opts: ItemOpts): ItemCellColors =
  ItemCellColors(theme[ThemeKeys.listItemTextDefault], theme[ThemeKeys.listItemTextSecondary], Color.Transparent)

@JvmName("itemCellColorsOf")
fun itemCellColors(ctx: NoriaContext, opts: ItemOpts): ItemCellColors = ctx.itemCellColors(opts)

enum class Trim { Start, Middle, End }

class Thickness(val width: Dp) {
  companion object {
    val regular = Thickness(1.dp)
  }
}

fun NoriaContext.UiText(
  text: CharSequence,
  color: Color? = null,
  style: ThemeKey<TextSpec>? = null,
  modifier: Modifier = Modifier,
  trim: Trim? = null,
  textStyle: ThemeKey<TextSpec>? = null,
  textStyleKey: ThemeKey<TextSpec>? = null,
  paragraphStyle: NoriaParagraphStyle? = null,
) {
  ui.child("text", text.toString(), modifier)
}

@JvmName("UiTextOf")
fun UiText(ctx: NoriaContext, text: CharSequence, color: Color? = null, style: ThemeKey<TextSpec>? = null, modifier: Modifier = Modifier) =
  ctx.UiText(text, color, style, modifier)

fun NoriaContext.Text(text: String) = UiText(text)

fun buildStringWithMatcher(text: String, matcher: Matcher? = null, style: ThemeKey<TextSpec>? = null, color: Color? = null): CharSequence = text

fun NoriaContext.Icon(
  icon: ThemeKey<String>,
  palette: Any? = null,
  paletteKey: Any? = null,
  colors: Any? = null,
  iconAttrs: Map<String, Color>? = null,
  modifier: Modifier = Modifier,
) {
  ui.child("icon", icon.id, modifier)
}

class ButtonStyle(val name: String)

fun NoriaContext.tinyGhostButtonStyle(): ButtonStyle = ButtonStyle("tinyGhost")

fun NoriaContext.dimmedGhostButtonStyle(): ButtonStyle = ButtonStyle("dimmedGhost")

fun NoriaContext.ToolbarActionButton(label: String, actionId: ActionId, icon: ThemeKey<String>, enabled: Boolean, modifier: Modifier = Modifier) {
  val button = ui.child("button", label, modifier)
  if (enabled) button.on("click") { actionContext.performAction(actionId) } else button.flags.add("disabled")
}

fun NoriaContext.GhostButton(icon: ThemeKey<String>, buttons: ButtonStyle, action: HandlerScope.() -> Unit) {
  ui.child("button", icon.id).on("click") { action() }
}

fun NoriaContext.Link(text: String, onClick: HandlerScope.() -> Unit) {
  ui.child("link", text).on("click") { onClick() }
}

fun NoriaContext.withTooltip(text: String, content: NoriaContext.() -> Unit) = content()

sealed class MenuItem {
  class Action(
    val name: String,
    val actionEnabled: Boolean = true,
    val shortcut: String? = null,
    val iconKey: ThemeKey<String>? = null,
    val perform: (ActionContext) -> Unit,
  ) : MenuItem() {
    constructor(text: String, subText: String? = null, enabled: Boolean = true, action: (ActionContext) -> Unit) :
      this(text, enabled, subText, null, action)
  }
}

fun NoriaContext.Menu(items: List<MenuItem>, modifier: Modifier = Modifier) {
  ui.child("menu", null, modifier) {
    for (item in items) {
      if (item !is MenuItem.Action) continue
      val node = child("menuitem", item.name)
      if (!item.actionEnabled) {
        node.flags.add("disabled")
        continue
      }
      node.on("click") {
        node.closeEnclosingPopup()
        item.perform(actionContext)
      }
    }
  }
}

/** The verb "menu" on the content's node opens the menu. */
fun NoriaContext.withMenu(items: NoriaContext.(ActionContext) -> List<MenuItem>, content: NoriaContext.() -> Unit) {
  val open = state { false }
  ui.child("group") {
    node.on("menu") { open.update { true } }
    content()
    popupIfOpen(open) { Menu(items(ui.node.actionContext())) }
  }
}

sealed class MenuOrigin {
  object Automatic : MenuOrigin()
  class MouseClickPoint(val offset: DpOffset) : MenuOrigin()
}

fun MenuOrigin?.toPopupPosition(): PopupPosition = PopupPosition(PopupPlace.Bottom, PopupDirection.LeftToRight)

private class ContextMenuClickElement(val onPress: (PointerInputChange) -> Unit) : NodeAwareElement {
  override fun attached(node: UiNode) {
    node.on("menu") { onPress(PointerInputChange(Offset.Zero)) }
  }
}

fun Modifier.contextMenuClickableModifier(onPress: (PointerInputChange) -> Unit): Modifier = this then ContextMenuClickElement(onPress)

fun NoriaContext.FloatingToolbar(content: RowScope.() -> Unit) {
  ui.child("toolbar") { content() }
}

fun NoriaContext.VerticalSeparator(modifier: Modifier, borderColor: Color) {}
