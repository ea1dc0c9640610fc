package fleet.frontend.debug

import fleet.common.debug.DebugVariableEntity
import fleet.common.debug.DebugVariableEntityPointer
import fleet.compose.theme.Theme
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import noria.NoriaContext
import noria.impl.RTenterScope
import noria.impl.RTexitScope

internal class DebugConsoleViewRenderEvaluationOutputFnPatchedThemeClosure(private val lastVariablePointerEntity: DebugVariableEntityPointer?) : Function1<NoriaContext, Theme> {
  override fun invoke(`$composer`: NoriaContext): Theme {
    val theme: Theme
    if ((lastVariablePointerEntity?.entity as DebugVariableEntity?) == null) {
      // Without a variable, default, focused and hovered list item text use the secondary color.
      `$composer`.RTenterScope(152)
      val baseTheme = `$composer`.theme
      `$composer`.RTexitScope()
      theme = baseTheme.patch(ThemeKeys.listItemTextDefault to run {
        `$composer`.RTenterScope(153)
        val currentTheme = `$composer`.theme
        `$composer`.RTexitScope()
        currentTheme.get(ThemeKeys.listItemTextSecondary)
      }, ThemeKeys.listItemTextFocused to run {
        `$composer`.RTenterScope(154)
        val currentTheme = `$composer`.theme
        `$composer`.RTexitScope()
        currentTheme.get(ThemeKeys.listItemTextSecondary)
      }, ThemeKeys.listItemTextHovered to run {
        `$composer`.RTenterScope(155)
        val currentTheme = `$composer`.theme
        `$composer`.RTexitScope()
        currentTheme.get(ThemeKeys.listItemTextSecondary)
      }, ThemeKeys.listItemTextSelected to run {
        `$composer`.RTenterScope(156)
        val currentTheme = `$composer`.theme
        `$composer`.RTexitScope()
        currentTheme.get(ThemeKeys.listItemTextSelected)
      })
    } else {
      `$composer`.RTenterScope(157)
      val currentTheme = `$composer`.theme
      `$composer`.RTexitScope()
      theme = currentTheme
    }
    return theme
  }
}
