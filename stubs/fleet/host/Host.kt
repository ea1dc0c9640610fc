// Stand-in for the host IDE: the surfaces it shows (views, panels, popups, editors) and its settle loop, which runs
// the host's coroutines and renders every surface again until nothing changes any more.
package fleet.host

import androidx.compose.runtime.ProvidableCompositionLocal
import com.jetbrains.rhizomedb.Db
import fleet.host.ui.RenderRoot
import fleet.host.ui.UiNode
import fleet.host.ui.UiVersion
import noria.NoriaContext

/** Something the host renders: a view, a panel, a popup, an editor's markup. */
abstract class Surface(val name: String) {
  val root = RenderRoot(name)

  /** False once the surface is closed; the host then drops it. */
  open val isOpen: Boolean get() = true

  abstract val locals: Map<ProvidableCompositionLocal<*>, Any?>

  abstract fun NoriaContext.content()

  fun render(): UiNode = root.render(locals) { content() }

  val tree: UiNode get() = root.tree
}

object Host {
  /** The action context of what has the focus now (a node of a view, an editor); set by the frontend and editor. */
  var focusContext: () -> noria.model.ActionContext by perHostVar { { noria.model.ActionContext() } }

  /** The surfaces in the order they were opened. */
  val surfaces: MutableList<Surface> by perHost { ArrayList() }

  fun open(surface: Surface): Surface {
    surfaces.add(surface)
    UiVersion.bump()
    return surface
  }

  fun close(surface: Surface) {
    surfaces.remove(surface)
    surface.root.dispose()
    UiVersion.bump()
  }

  /** Runs the host until it is idle and every surface shows the current state. */
  fun settle(maxRounds: Int = 50) {
    repeat(maxRounds) {
      HostRuntime.runUntilIdle()
      val before = Db.version.value to UiVersion.value
      for (s in surfaces.toList()) {
        if (!s.isOpen) close(s) else s.render()
      }
      HostRuntime.runUntilIdle()
      if ((Db.version.value to UiVersion.value) == before) return
    }
  }
}

/** A settable value that belongs to the current host, like [perHost]. */
fun <T> perHostVar(init: () -> T): kotlin.properties.ReadWriteProperty<Any?, T> = object : kotlin.properties.ReadWriteProperty<Any?, T> {
  private var generation = -1
  private var value: T? = null

  @Suppress("UNCHECKED_CAST")
  override fun getValue(thisRef: Any?, property: kotlin.reflect.KProperty<*>): T {
    if (generation != HostRuntime.generation) {
      value = init()
      generation = HostRuntime.generation
    }
    return value as T
  }

  override fun setValue(thisRef: Any?, property: kotlin.reflect.KProperty<*>, value: T) {
    generation = HostRuntime.generation
    this.value = value
  }
}
