/*
 * Inside a database change, stores the new watches focus place on the session's layout entity,
 * writing Tree when the new state is null. Nothing is written if the session or its layout entity
 * no longer exists.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.takeIfExists

import fleet.common.debug.DebugSessionEntity

internal class DebugVariablesViewVariablesViewFocusBindingClosure1x7x1x2x1(
  private val debugSessionEntity: DebugSessionEntity,
  private val newFocusState: DebugViewWatchesFocusPlace?,
) : (ChangeScope) -> Unit {
  override fun invoke(change: ChangeScope) {
    with(change) {
      debugSessionEntity.takeIfExists()?.let { session ->
        DebugSessionLayoutEntity.sessionAttr.entity(session)?.set(DebugSessionLayoutEntity.watchesFocusPlaceAttr, newFocusState ?: DebugViewWatchesFocusPlace.Tree)
      }
    }
  }
}
