// Stand-in for the host IDE: the theme's keys (colours, text styles, an icon) and editor text attributes, each with
// a plain default.
package fleet.compose.theme.keys

import androidx.compose.ui.graphics.Color
import fleet.compose.theme.Theme
import fleet.compose.theme.ThemeKey
import fleet.compose.theme.text.TextSpec
import noria.model.components.editor.TextAttributesKey

private fun color(id: String, argb: Long) = ThemeKey(id, Color(argb))

object ThemeKeys {
  val IslandBackground = color("IslandBackground", 0xFFFFFFFF)
  val islandBackground = color("islandBackground", 0xFFFFFFFF)
  val backgroundPrimary = color("backgroundPrimary", 0xFFFFFFFF)
  val border = color("border", 0xFFCCCCCC)
  val buttonText = color("buttonText", 0xFF000000)
  val editorCaretBackground = color("editorCaretBackground", 0xFF000000)
  val editorCurrentLineBackgroundDefault = color("editorCurrentLineBackgroundDefault", 0xFFF5F5F5)
  val editorCurrentLineBackgroundFocused = color("editorCurrentLineBackgroundFocused", 0xFFF0F0F0)
  val iconBackgroundRed = color("iconBackgroundRed", 0xFFE55050)
  val listItemTextDefault = color("listItemTextDefault", 0xFF000000)
  val listItemTextFocused = color("listItemTextFocused", 0xFF000000)
  val listItemTextHovered = color("listItemTextHovered", 0xFF000000)
  val listItemTextSecondary = color("listItemTextSecondary", 0xFF808080)
  val listItemTextSelected = color("listItemTextSelected", 0xFF000000)
  val popupBackground = color("popupBackground", 0xFFFFFFFF)
  val popupBorder = color("popupBorder", 0xFFCCCCCC)
  val textDangerous = color("textDangerous", 0xFFD00000)
  val textDisabled = color("textDisabled", 0xFFA0A0A0)
  val textPrimary = color("textPrimary", 0xFF000000)
  val textSecondary = color("textSecondary", 0xFF808080)
  val textTertiary = color("textTertiary", 0xFFA0A0A0)
  val chevronRightIcon = ThemeKey("chevronRight", "chevronRight")
}

private fun style(id: String) = ThemeKey(id, TextSpec(id))

object TextStyleKeys {
  val default = style("default")
  val Default = style("Default")
  val defaultSemiBold = style("defaultSemiBold")
  val DefaultSemiBold = style("DefaultSemiBold")
  val defaultItalic = style("defaultItalic")
  val code = style("code")
  val Medium = style("Medium")
}

data class FontModifier(val italic: Boolean = false, val bold: Boolean = false, val semiBold: Boolean = false)

data class TextAttrs(val foreground: Color? = null, val background: Color? = null, val fontModifier: FontModifier? = null) {
  val foregroundColor: Color? get() = foreground
}

/** The attributes of [key] in this theme: what a patch put under its theme key, else plain text. */
fun Theme.textAttrs(key: TextAttributesKey): TextAttrs = get(key.key) as? TextAttrs ?: TextAttrs()
