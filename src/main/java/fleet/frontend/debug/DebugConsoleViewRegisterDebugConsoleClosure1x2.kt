/*
 * Opens one console view. Inside the current change scope it creates a DebugConsoleEntity with an
 * initial list state, then delegates to a renderer built around that entity.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.requireChangeScope
import fleet.frontend.navigation.Renderer
import fleet.frontend.navigation.ViewBuilder
import fleet.frontend.navigation.ViewHandle
import kotlinx.collections.immutable.persistentHashSetOf
import noria.ui.components.list.ListState

// Opening a console view makes its DebugConsoleEntity, with nothing selected in its notebooks list yet
internal object DebugConsoleViewRegisterDebugConsoleClosure1x2 : (ViewBuilder<Unit>, ViewHandle<Unit>) -> Renderer {
  override fun invoke(builder: ViewBuilder<Unit>, handle: ViewHandle<Unit>): Renderer {
    val entity = requireChangeScope {
      new(DebugConsoleEntity) {
        // Set at creation, so the list state is never absent when the view first renders.
        it.set(DebugConsoleEntity.listStateAttr, ListState(null, persistentHashSetOf()))
      }
    }
    // The entity exists before rendering starts, so the renderer always receives a created entity.
    return DebugConsoleViewRegisterDebugConsoleClosure1x2x1(entity).invoke(builder, handle)
  }
}
