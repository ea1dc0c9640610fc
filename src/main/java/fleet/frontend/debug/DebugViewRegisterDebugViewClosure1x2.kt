/*
 * Renderer factory for the debug view. It creates a new DebugViewEntity in the current change
 * scope, then passes the builder and the handle to a closure that holds that entity.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.requireChangeScope
import fleet.frontend.navigation.Renderer
import fleet.frontend.navigation.ViewBuilder
import fleet.frontend.navigation.ViewHandle
import kotlinx.collections.immutable.persistentHashSetOf
import noria.model.components.TreeState
import noria.ui.components.list.ListState

// Opening a debug view makes its DebugViewEntity, with no session selected and no frame in its threads tree yet
internal object DebugViewRegisterDebugViewClosure1x2 : (ViewBuilder<DebugViewLocation>, ViewHandle<DebugViewLocation>) -> Renderer {
  override fun invoke(builder: ViewBuilder<DebugViewLocation>, handle: ViewHandle<DebugViewLocation>): Renderer {
    // This must run inside a change. Each call creates a separate entity, so two opened views
    // never share list or tree state.
    val entity = requireChangeScope {
      new(DebugViewEntity) {
        it[DebugViewEntity.processesListStateAttr] = ListState(null, persistentHashSetOf())
        it[DebugViewEntity.threadsTreeStateAttr] = TreeState(null, persistentHashSetOf())
      }
    }
    return DebugViewRegisterDebugViewClosure1x2x1(entity).invoke(builder, handle)
  }
}
