/*
 * Fills a row with one padded line naming the connected debug session; for a session titled app it
 * reads "Connected to 'app'", with 8 dp padding on every side.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.common.debug.DebugSessionEntity
import fleet.compose.theme.components.UiText

internal class DebugViewNoSuspensionPlaceholderClosure1x1(private val debugSessionEntity: DebugSessionEntity) : (RowScope) -> Unit {
  override fun invoke(row: RowScope) {
    with(row) {
      UiText("Connected to '${debugSessionEntity.title}'", modifier = Modifier.padding(8.dp))
    }
  }
}
