/*
 * Writes a new focus place into the layout entity of the selected session, within the given change
 * scope.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.takeIfExists

internal class DebugViewRenderDebugViewEntityFocusBindingClosure1x2x1(private val debugViewEntity: DebugViewEntity, private val newFocusState: DebugViewFocusPlace?) : Function1<ChangeScope, Unit> {
  override fun invoke(change: ChangeScope) {
    // Nothing is written if the debug view entity no longer exists, no session is selected, or no
    // layout entity is found. A null newFocusState is stored as Sessions.
    debugViewEntity.takeIfExists()?.selectedSession?.let { selectedSession ->
      entity(DebugSessionLayoutEntity.sessionAttr, selectedSession)?.let { entity ->
        change.set(entity, DebugSessionLayoutEntity.focusPlaceAttr, newFocusState ?: DebugViewFocusPlace.Sessions)
      }
    }
  }
}
