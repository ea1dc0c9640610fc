/*
 * Configures the debug console view with a layout id taken from the entity class, a tool closing
 * policy and navigation support. It returns a renderer.
 */
package fleet.frontend.debug

import fleet.frontend.layout.SharedLayoutId
import fleet.frontend.navigation.Renderer
import fleet.frontend.navigation.ViewBuilder
import fleet.frontend.navigation.ViewHandle
import fleet.frontend.navigation.setupToolClosingPolicy

internal fun DebugConsoleViewRegisterDebugConsoleClosure1x2x1(
    entity: DebugConsoleEntity,
) : ViewBuilder<Unit>.(ViewHandle<Unit>) -> Renderer = {
  setSharedLayoutId(SharedLayoutId(DebugConsoleEntity::class.toString()))
  setupToolClosingPolicy()
  navigationSupport(DebugConsoleViewRegisterDebugConsoleClosure1x2x1x1)
  Renderer {
    // Each render draws the console for the captured entity.
    renderDebugConsoleView(entity)
  }
}
