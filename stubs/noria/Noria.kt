// Stand-in for the host IDE: noria, its UI runtime. Positional state (state, remember, memo, scope, lens) lives in the
// slots of the rendered root, see fleet.host.ui.UiTree.
package noria

import androidx.compose.runtime.ProvidableCompositionLocal
import fleet.host.ui.UiVersion
import fleet.host.ui.ui

interface ClosureContext {
  companion object : ClosureContext
}

class NoriaState

interface NoriaContext : ClosureContext {
  fun <T> getCurrent(key: ProvidableCompositionLocal<T>): T

  val noriaState: NoriaState?
}

annotation class OptOutFromScopes

interface StateCell<T> {
  fun read(): T

  fun update(f: (T) -> T)
}

/** A cell whose updates are seen by the next read and make the host render again. */
open class SimpleStateCell<T>(private var value: T) : StateCell<T> {
  override fun read(): T = value

  override fun update(f: (T) -> T) {
    val next = f(value)
    if (next != value) {
      value = next
      UiVersion.bump()
    }
  }
}

fun <T> StateCell<T>.readNonReactive(): T = read()

fun <T> NoriaContext.state(init: () -> T): StateCell<T> = ui.let { it.slot(it.nextKey("state")) { SimpleStateCell(init()) } }

fun <T> NoriaContext.remember(vararg keys: Any?, init: () -> T): T {
  val ui = ui
  val key = ui.nextKey("remember")
  val saved = ui.slot(key) { keys.toList() to init() }
  if (saved.first == keys.toList()) return saved.second
  return init().also { ui.setSlot(key, keys.toList() to it) }
}

/** Computed again at every render: the stand-in re-renders after each change of the store. */
fun <T> NoriaContext.memo(f: NoriaContext.() -> T): T = f()

fun <T> NoriaContext.scope(key: Any?, body: NoriaContext.() -> T): T = ui.keyed(key).body()

fun <S, T> NoriaContext.lens(cell: StateCell<S>, get: NoriaContext.(S) -> T, set: (S, T) -> S): StateCell<T> {
  val ctx = this
  return object : StateCell<T> {
    override fun read(): T = ctx.get(cell.read())

    override fun update(f: (T) -> T) = cell.update { s -> set(s, f(ctx.get(s))) }
  }
}

/** Runs [f] when this position leaves the rendered tree. */
fun NoriaContext.onDestroy(f: () -> Unit) = ui.let { it.onDestroy(it.nextKey("destroy"), f) }

/** Runs [f] once the current render pass is over. */
fun NoriaContext.sideEffect(f: () -> Unit) = ui.afterRender(f)
