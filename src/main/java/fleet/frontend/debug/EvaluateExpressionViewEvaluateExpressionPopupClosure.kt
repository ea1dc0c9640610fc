/*
 * Shows a loading row: a progress spinner, a 4 dp gap, then the text "Loading…" in the theme's
 * tertiary text color. Every element sits inside its own RTenterScope/RTexitScope pair on the same
 * context, and each exit closes the most recent open scope.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.progressIndicators.ProgressSpinner
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme

import noria.NoriaContext
import noria.impl.RTenterScope
import noria.impl.RTexitScope

object EvaluateExpressionViewEvaluateExpressionPopupClosure : Function1<NoriaContext, Unit> {
  override fun invoke(messagePane: NoriaContext) {
    RTenterScope(messagePane, 457)
    ProgressSpinner(messagePane)
    RTexitScope(messagePane)
    RTenterScope(messagePane, 458)
    Spacer(messagePane, Modifier.width(4.dp))
    RTexitScope(messagePane)
    // The outer scope covers both the theme lookup and the text, while the lookup gets a nested
    // scope that is closed before UiText uses the theme.
    RTenterScope(messagePane, 460)
    RTenterScope(messagePane, 459)
    val theme = theme(messagePane)
    RTexitScope(messagePane)
    UiText(
      messagePane,
      "Loading…",
      theme.get(ThemeKeys.textTertiary)
    )
    RTexitScope(messagePane)
  }
}
