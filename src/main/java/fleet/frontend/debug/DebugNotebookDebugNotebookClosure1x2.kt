/*
 * Draws a row saying the process is not running. When the session's parent can rerun, the row also
 * holds a Rerun link that performs the rerun action.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.common.debug.DebugSessionEntity
import fleet.compose.theme.getTheme
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.ui.triggers.RunActionId
import noria.model.performAction
import noria.ui.components.Link

internal class DebugNotebookDebugNotebookClosure1x2(private val sessionEntity: DebugSessionEntity) : (RowScope) -> Unit {
  override fun invoke(row: RowScope) {
    UiText(row, "Process is not running.", getTheme(row)[ThemeKeys.textTertiary], TextStyleKeys.default)
    // The spacer and link appear only when rerun is allowed; otherwise the row holds the text
    // alone.
    if (sessionEntity.parent.canRerun) {
      Spacer(row, modifier = Modifier.width(4.dp))
      // The action targets the parent session augmented with the click's action context, not the
      // session entity itself.
      Link(row, "Rerun", onClick = { performAction(sessionEntity.parent.augment(actionContext), RunActionId.Rerun.id) })
    }
  }
}
