package fleet.frontend.debug

import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.exists
import fleet.common.debug.DebugSessionEntity
import fleet.kernel.change
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.withContext

/** Gives [session] its layout entity (the focused pane of the debug view) for as long as the session lives. */
internal suspend fun debugSessionLayoutHandler(session: DebugSessionEntity) {
  val layout = change {
    // An existing layout for the session is reused, so a restarted handler keeps the focused pane.
    entity(DebugSessionLayoutEntity.sessionAttr, session) ?: new(DebugSessionLayoutEntity) {
      it[DebugSessionLayoutEntity.sessionAttr] = session
      it[DebugSessionLayoutEntity.focusPlaceAttr] = DebugViewFocusPlace.Sessions
      it[DebugSessionLayoutEntity.watchesFocusPlaceAttr] = DebugViewWatchesFocusPlace.Tree
    }
  }
  try {
    awaitCancellation()
  }
  finally {
    // NonCancellable lets the delete run while this coroutine is being cancelled.
    withContext(NonCancellable) {
      change {
        if (layout.exists()) delete(layout)
      }
    }
  }
}
