// Stand-in for the host IDE: the theme's keys (colours, text styles, an icon) and editor text attributes.
package fleet.compose.theme.keys

import androidx.compose.ui.graphics.Color
import fleet.compose.theme.Theme
import fleet.compose.theme.ThemeKey
import fleet.compose.theme.text.TextSpec
import noria.model.components.editor.TextAttributesKey

private fun c(id: String, argb: Long = 0xFF000000) = ThemeKey(id, Color(argb))

object ThemeKeys {
  @JvmField val IslandBackground = c("IslandBackground", 0xFFFFFFFF)
  @JvmField val islandBackground = c("islandBackground", 0xFFFFFFFF)
  @JvmField val backgroundPrimary = c("backgroundPrimary", 0xFFFFFFFF)
  @JvmField val border = c("border")
  @JvmField val editorCaretBackground = c("editorCaretBackground")
  @JvmField val editorCurrentLineBackgroundDefault = c("editorCurrentLineBackgroundDefault")
  @JvmField val editorCurrentLineBackgroundFocused = c("editorCurrentLineBackgroundFocused")
  @JvmField val iconBackgroundRed = c("iconBackgroundRed")
  @JvmField val listItemTextDefault = c("listItemTextDefault")
  @JvmField val listItemTextFocused = c("listItemTextFocused")
  @JvmField val listItemTextHovered = c("listItemTextHovered")
  @JvmField val listItemTextSecondary = c("listItemTextSecondary")
  @JvmField val listItemTextSelected = c("listItemTextSelected")
  @JvmField val popupBackground = c("popupBackground", 0xFFFFFFFF)
  @JvmField val popupBorder = c("popupBorder")
  @JvmField val textDangerous = c("textDangerous")
  @JvmField val textDisabled = c("textDisabled")
  @JvmField val textPrimary = c("textPrimary")
  @JvmField val textSecondary = c("textSecondary")
  @JvmField val textTertiary = c("textTertiary")
  @JvmField val chevronRightIcon = ThemeKey("chevronRight", "chevronRight")
}

private fun s(id: String) = ThemeKey(id, TextSpec(id))

object TextStyleKeys {
  @JvmField val default = s("default")
  @JvmField val Default = s("Default")
  @JvmField val defaultSemiBold = s("defaultSemiBold")
  @JvmField val DefaultSemiBold = s("DefaultSemiBold")
  @JvmField val defaultItalic = s("defaultItalic")
  @JvmField val code = s("code")
  @JvmField val Medium = s("Medium")
}

data class FontModifier(val italic: Boolean = false, val bold: Boolean = false, val semiBold: Boolean = false)

data class TextAttrs(val foreground: Color? = null, val background: Color? = null, val fontModifier: FontModifier? = null) {
  val foregroundColor: Color? get() = foreground
}

fun Theme.textAttrs(key: TextAttributesKey): TextAttrs = get(key.key) as? TextAttrs ?: TextAttrs()
