/*
 * Chooses the theme for the evaluation output. With no variable entity, list item text in the
 * default, focused and hovered states is patched to the secondary text color, and selected text
 * keeps its own color. Otherwise the context theme is returned unchanged.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugVariableEntityPointer
import fleet.compose.theme.Theme
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import noria.NoriaContext
import noria.impl.RTenterScope
import noria.impl.RTexitScope

internal class DebugConsoleViewRenderEvaluationOutputFnPatchedThemeClosure(private val lastVariablePointerEntity: DebugVariableEntityPointer?) : Function1<NoriaContext, Theme> {
  override fun invoke(context: NoriaContext): Theme {
    val theme: Theme
    // The safe call sends a null pointer and a pointer with a null entity down the same branch.
    if (lastVariablePointerEntity?.entity == null) {
      // Without a variable, default, focused and hovered list item text use the secondary color.
      context.RTenterScope(152)
      val baseTheme = context.theme
      context.RTexitScope()
      // Each patched value reads context.theme again inside its own enter/exit scope pair rather
      // than reusing baseTheme.
      theme = baseTheme.patch(ThemeKeys.listItemTextDefault to run {
        context.RTenterScope(153)
        val currentTheme = context.theme
        context.RTexitScope()
        currentTheme.get(ThemeKeys.listItemTextSecondary)
      }, ThemeKeys.listItemTextFocused to run {
        context.RTenterScope(154)
        val currentTheme = context.theme
        context.RTexitScope()
        currentTheme.get(ThemeKeys.listItemTextSecondary)
      }, ThemeKeys.listItemTextHovered to run {
        context.RTenterScope(155)
        val currentTheme = context.theme
        context.RTexitScope()
        currentTheme.get(ThemeKeys.listItemTextSecondary)
      }, ThemeKeys.listItemTextSelected to run {
        context.RTenterScope(156)
        val currentTheme = context.theme
        context.RTexitScope()
        currentTheme.get(ThemeKeys.listItemTextSelected)
      })
    } else {
      context.RTenterScope(157)
      val currentTheme = context.theme
      context.RTexitScope()
      theme = currentTheme
    }
    return theme
  }
}
