// Stand-in for the host IDE: the Compose runtime its UI toolkit builds on (locals, effects, state, remember).
// `@Composable` is a plain annotation here; composables run directly inside the recording renderer.
package androidx.compose.runtime

import fleet.host.HostRuntime
import fleet.host.logged
import fleet.host.ui.Disposable
import fleet.host.ui.Ui
import fleet.host.ui.UiVersion
import fleet.host.ui.ui
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import noria.NoriaContext
import kotlin.reflect.KProperty

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.TYPE, AnnotationTarget.TYPE_PARAMETER, AnnotationTarget.PROPERTY_GETTER)
annotation class Composable

open class ProvidableCompositionLocal<T>(val defaultValue: () -> T) {
  /** The value provided to the context being rendered. */
  val current: T get() = Ui.current().getCurrent(this)

  infix fun provides(value: T): ProvidedValue<T> = ProvidedValue(this, value)
}

class ProvidedValue<T>(val local: ProvidableCompositionLocal<T>, val value: T)

fun NoriaContext.CompositionLocalProvider(vararg values: ProvidedValue<*>, content: NoriaContext.() -> Unit) {
  val ui = ui
  ui.inside(ui.node, ui.nextKey("locals"), ui.locals + values.associate { it.local to it.value }) { content() }
}

/** Launches [block] in the host once for [key1]; a new key cancels the old run. */
fun NoriaContext.LaunchedEffect(key1: Any?, block: suspend CoroutineScope.() -> Unit) = launchedEffect(listOf(key1), block)

fun NoriaContext.LaunchedEffect(key1: Any?, key2: Any?, block: suspend CoroutineScope.() -> Unit) =
  launchedEffect(listOf(key1, key2), block)

private class Effect(val keys: List<Any?>, val job: Job) : Disposable {
  override fun dispose() = job.cancel()
}

private fun NoriaContext.launchedEffect(keys: List<Any?>, block: suspend CoroutineScope.() -> Unit) {
  val ui = ui
  val key = ui.nextKey("effect")
  val old = ui.slot<Effect?>(key) { null }
  if (old != null && old.keys == keys) return
  old?.job?.cancel()
  ui.setSlot(key, Effect(keys, HostRuntime.scope.launch { logged { block() } }))
}

fun NoriaContext.SideEffect(f: () -> Unit) = ui.afterRender(f)

interface State<T> {
  val value: T
}

interface MutableState<T> : State<T> {
  override var value: T
}

fun <T> mutableStateOf(value: T): MutableState<T> = object : MutableState<T> {
  override var value: T = value
    set(v) {
      if (v != field) {
        field = v
        UiVersion.bump()
      }
    }
}

operator fun <T> State<T>.getValue(thisRef: Any?, property: KProperty<*>): T = value

operator fun <T> MutableState<T>.setValue(thisRef: Any?, property: KProperty<*>, value: T) {
  this.value = value
}

/**
 * Values that implement RememberObserver get no onRemembered call here, unlike Compose, which
 * calls it once the value is remembered.
 */
fun <T> NoriaContext.remember(calculation: () -> T): T = ui.let { it.slot(it.nextKey("remember")) { calculation() } }

/**
 * Declares only onRemembered, whereas Compose's interface also declares onForgotten and
 * onAbandoned.
 */
interface RememberObserver {
  fun onRemembered()
}

object RuntimeLogger {
  object logger {
    fun error(t: Throwable, message: String) = HostRuntime.logFailure(IllegalStateException(message, t))
  }
}
