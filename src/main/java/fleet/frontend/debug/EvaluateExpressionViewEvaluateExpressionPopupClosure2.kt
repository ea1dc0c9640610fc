/*
 * Shows the message given at construction as a single line of text in the theme's dangerous text
 * color, inside one scope pair.
 */
package fleet.frontend.debug

import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme

import noria.NoriaContext
import noria.impl.RTenterScope
import noria.impl.RTexitScope

class EvaluateExpressionViewEvaluateExpressionPopupClosure2(private val message: String) : Function1<NoriaContext, Unit> {
  override fun invoke(messagePane: NoriaContext) {
    RTenterScope(messagePane, 463)
    // The theme lookup has its own nested scope, closed before UiText runs, and the outer scope is
    // closed only after the text.
    RTenterScope(messagePane, 462)
    val theme = theme(messagePane)
    RTexitScope(messagePane)
    UiText(
      messagePane,
      message,
      theme.get(ThemeKeys.textDangerous)
    )
    RTexitScope(messagePane)
  }
}
