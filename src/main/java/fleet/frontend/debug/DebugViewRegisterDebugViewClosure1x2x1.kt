/*
 * Sets up the view builder for a debug view entity and returns its renderer. The shared layout id,
 * tool closing policy and navigation support are set first; each render then passes the entity,
 * the handle's current value and the render location to renderDebugViewEntity.
 */
package fleet.frontend.debug

import fleet.frontend.layout.SharedLayoutId
import fleet.frontend.navigation.Renderer
import fleet.frontend.navigation.ViewBuilder
import fleet.frontend.navigation.ViewHandle
import fleet.frontend.navigation.setupToolClosingPolicy

internal class DebugViewRegisterDebugViewClosure1x2x1(private val entity: DebugViewEntity) : (ViewBuilder<DebugViewLocation>, ViewHandle<DebugViewLocation>) -> Renderer {
  override fun invoke(builder: ViewBuilder<DebugViewLocation>, handle: ViewHandle<DebugViewLocation>): Renderer {
    // The id depends only on the class, so it is the same for every debug view entity.
    builder.sharedLayoutId = SharedLayoutId(DebugViewEntity::class.toString())

    builder.setupToolClosingPolicy()
    builder.navigationSupport(DebugViewRegisterDebugViewClosure1x2x1x1(entity))
    return builder.Renderer { renderOptions ->
      renderDebugViewEntity(entity, handle.get(), renderOptions.location)
    }
  }
}
