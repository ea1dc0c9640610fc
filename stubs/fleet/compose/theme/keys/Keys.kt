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
  @JvmField val IslandBackground = color("IslandBackground", 0xFFFFFFFF)
  @JvmField val islandBackground = color("islandBackground", 0xFFFFFFFF)
  @JvmField val backgroundPrimary = color("backgroundPrimary", 0xFFFFFFFF)
  @JvmField val border = color("border", 0xFFCCCCCC)
  @JvmField val buttonText = color("buttonText", 0xFF000000)
  @JvmField val editorCaretBackground = color("editorCaretBackground", 0xFF000000)
  @JvmField val editorCurrentLineBackgroundDefault = color("editorCurrentLineBackgroundDefault", 0xFFF5F5F5)
  @JvmField val editorCurrentLineBackgroundFocused = color("editorCurrentLineBackgroundFocused", 0xFFF0F0F0)
  @JvmField val iconBackgroundRed = color("iconBackgroundRed", 0xFFE55050)
  @JvmField val listItemTextDefault = color("listItemTextDefault", 0xFF000000)
  @JvmField val listItemTextFocused = color("listItemTextFocused", 0xFF000000)
  @JvmField val listItemTextHovered = color("listItemTextHovered", 0xFF000000)
  @JvmField val listItemTextSecondary = color("listItemTextSecondary", 0xFF808080)
  @JvmField val listItemTextSelected = color("listItemTextSelected", 0xFF000000)
  @JvmField val popupBackground = color("popupBackground", 0xFFFFFFFF)
  @JvmField val popupBorder = color("popupBorder", 0xFFCCCCCC)
  @JvmField val textDangerous = color("textDangerous", 0xFFD00000)
  @JvmField val textDisabled = color("textDisabled", 0xFFA0A0A0)
  @JvmField val textPrimary = color("textPrimary", 0xFF000000)
  @JvmField val textSecondary = color("textSecondary", 0xFF808080)
  @JvmField val textTertiary = color("textTertiary", 0xFFA0A0A0)
  @JvmField val chevronRightIcon = ThemeKey("chevronRight", "chevronRight")
}

private fun style(id: String) = ThemeKey(id, TextSpec(id))

object TextStyleKeys {
  @JvmField val default = style("default")
  @JvmField val Default = style("Default")
  @JvmField val defaultSemiBold = style("defaultSemiBold")
  @JvmField val DefaultSemiBold = style("DefaultSemiBold")
  @JvmField val defaultItalic = style("defaultItalic")
  @JvmField val code = style("code")
  @JvmField val Medium = style("Medium")
}

data class FontModifier(val italic: Boolean = false, val bold: Boolean = false, val semiBold: Boolean = false)

data class TextAttrs(val foreground: Color? = null, val background: Color? = null, val fontModifier: FontModifier? = null) {
  val foregroundColor: Color? get() = foreground
}

/** The attributes of [key] in this theme: what a patch put under its theme key, else plain text. */
fun Theme.textAttrs(key: TextAttributesKey): TextAttrs = get(key.key) as? TextAttrs ?: TextAttrs()
