/*
 * Reads which part of the debug view has focus for the selected session. It looks up the session's
 * layout entity and returns that entity's focusPlace.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.takeIfExists
import noria.ClosureContext

internal class DebugViewRenderDebugViewEntityFocusBindingClosure1x1(private val debugViewEntity: DebugViewEntity) : Function1<ClosureContext, DebugViewFocusPlace> {
  override fun invoke(context: ClosureContext): DebugViewFocusPlace {
    // Any missing link gives Sessions: the debug view entity is gone, no session is selected, or
    // no layout entity exists for the session.
    return debugViewEntity.takeIfExists()
      ?.selectedSession
      ?.let { entity(DebugSessionLayoutEntity.sessionAttr, it) }
      ?.focusPlace
    ?: DebugViewFocusPlace.Sessions
  }
}
