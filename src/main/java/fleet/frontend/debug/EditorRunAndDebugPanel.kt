/*
 * Shows a floating toolbar of debug action buttons for one chosen debug session, and draws nothing
 * while no session exists. The chosen session is held in local state that starts as the first
 * session and falls back to it once the chosen one no longer exists. A dropdown for switching
 * sessions, followed by a separator, appears only when more than one session exists.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.exists
import fleet.common.debug.DebugSessionEntity
import fleet.compose.theme.components.VerticalSeparator
import fleet.compose.theme.components.withTooltip
import fleet.compose.theme.components.FloatingToolbar
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.ui.editor.FloatingDebugPanelRenderer
import fleet.kernel.plugins.ContributionScope
import noria.readNonReactive
import noria.state
import noria.ui.components.Dropdown
import noria.ui.core.boundary
import noria.ui.withModifier

fun ContributionScope.editorRunAndDebugPanel() {
  new(FloatingDebugPanelRenderer) {
    it.set(FloatingDebugPanelRenderer.renderFnAttr) {
      val firstSession = DebugSessionEntity.all().firstOrNull()
      // With no debug sessions the renderer emits no UI at all.
      if (firstSession != null) {
        val selectedDebugSession = state { firstSession }
        // if selectedDebugSession no longer exists replace it with first session value
        selectedDebugSession.update { if (exists(it!!)) it else firstSession }
        boundary {
          FloatingToolbar {
            val filteredSessions = DebugSessionEntity.all()
            // With exactly one session the dropdown and separator are skipped, leaving only the
            // action buttons.
            if (filteredSessions.size > 1) {
              // Shared by the tooltip and the dropdown so both show the same label, with a
              // placeholder when the session is null.
              val getSessionName = { session: DebugSessionEntity? ->
                (session?.title ?: "<not_selected>")
              }
              withTooltip(getSessionName(selectedDebugSession.read())) {
                withModifier(
                  Modifier
                    .padding(horizontal = 2.dp, vertical = 3.dp)
                    .width(160.dp)
                ) {
                  Dropdown(
                    items = filteredSessions.toList(),
                    selectedItem = selectedDebugSession,
                    makeText = getSessionName
                  )
                }
              }

              Spacer(Modifier.width(8.dp))
              val borderColor = theme[ThemeKeys.border]
              VerticalSeparator(modifier = Modifier.fillMaxHeight(), borderColor = borderColor)
              Spacer(Modifier.width(8.dp))
            }

            // The update above has already swapped out a session that no longer exists, so this
            // value is non-null and names an existing session.
            val selectedSession = selectedDebugSession.readNonReactive()!!
            debugActionButtons(session = selectedSession)
          }
        }
      }
    }
  }
}
