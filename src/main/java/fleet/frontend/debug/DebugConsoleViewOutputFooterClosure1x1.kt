/*
 * Fills a full-width row with the output footer: an optional elapsed time and a "rerun" link that
 * runs onEvaluateClick. The time is shown in tertiary italic text, between 4 dp and 8 dp gaps.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import noria.ui.components.Link
import noria.ui.events.HandlerScope
import noria.ui.withModifier

internal fun DebugConsoleViewOutputFooterClosure1x1(
    elapsedTimeMs: Long?,
    onEvaluateClick: HandlerScope.() -> Unit,
): RowScope.() -> Unit = {
  withModifier(Modifier.fillMaxWidth()) {
    // TopEnd alignment pins the inner row to the top-right corner of the full-width area.
    Box(contentAlignment = Alignment.TopEnd) {

      Row {
        // A null time drops both the text and its spacers, leaving only the link and its trailing
        // 8 dp gap.
        if (elapsedTimeMs != null) {
          Spacer(Modifier.width(4.dp))
          // The long value is read as milliseconds, so 1500 becomes a 1.5-second Duration before
          // it is formatted.
          UiText(elapsedTimeMs.toDuration(DurationUnit.MILLISECONDS).asString(), theme[ThemeKeys.textTertiary], TextStyleKeys.defaultItalic)
          Spacer(Modifier.width(8.dp))
        }
        Link("rerun", onClick = onEvaluateClick)
        Spacer(Modifier.width(8.dp))
      }

    }
  }
}
