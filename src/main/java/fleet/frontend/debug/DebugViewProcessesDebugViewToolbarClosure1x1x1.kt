/*
 * Draws the debug action buttons for one session in a toolbar row; the row scope must also be a
 * NoriaContext, or the cast throws.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.RowScope

import fleet.common.debug.DebugSessionEntity

import noria.NoriaContext

internal class DebugViewProcessesDebugViewToolbarClosure1x1x1(private val debugSession: DebugSessionEntity) : (RowScope) -> Unit {
  override fun invoke(scope: RowScope) {
    (scope as NoriaContext).debugActionButtons(debugSession)
  }
}
