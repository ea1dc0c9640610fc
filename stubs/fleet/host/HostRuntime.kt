// Stand-in for the host IDE: its runtime. One host at a time; `reset()` starts a fresh one (entity store, registries,
// event loop). The host's coroutines run on a single-threaded scheduler with virtual time, run until idle.
package fleet.host

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlin.properties.ReadOnlyProperty

object HostRuntime {
  internal var generation = 0
    private set

  lateinit var scheduler: TestCoroutineScheduler
    private set

  /** The host's own scope: plug-in scopes, workers and UI handlers run as its children. */
  lateinit var scope: CoroutineScope
    private set

  /** Everything the host logs (warnings, errors, failures of plug-in coroutines). */
  val log = ArrayList<String>()

  val exceptionHandler = CoroutineExceptionHandler { _, e -> logFailure(e) }

  init {
    reset()
  }

  fun reset() {
    if (this::scope.isInitialized) scope.cancel()
    generation++
    log.clear()
    scheduler = TestCoroutineScheduler()
    scope = CoroutineScope(SupervisorJob() + StandardTestDispatcher(scheduler) + exceptionHandler)
  }

  /** Runs every coroutine of the host until none can go on. */
  fun runUntilIdle() = scheduler.advanceUntilIdle()

  fun logFailure(e: Throwable) {
    if (e is CancellationException) return
    log.add("ERROR ${e::class.simpleName}: ${e.message}")
    if (System.getProperty("host.trace") != null) e.printStackTrace()
  }
}

/** A value that belongs to the current host and is made anew after [HostRuntime.reset]. */
fun <T> perHost(init: () -> T): ReadOnlyProperty<Any?, T> = object : ReadOnlyProperty<Any?, T> {
  private var generation = -1
  private var value: T? = null

  @Suppress("UNCHECKED_CAST")
  override fun getValue(thisRef: Any?, property: kotlin.reflect.KProperty<*>): T = synchronized(this) {
    if (generation != HostRuntime.generation) {
      value = init()
      generation = HostRuntime.generation
    }
    value as T
  }
}

/** Runs [body], logging a failure instead of passing it on (what the host does for plug-in coroutines). */
suspend fun logged(body: suspend () -> Unit) {
  try {
    body()
  }
  catch (e: CancellationException) {
    throw e
  }
  catch (e: Throwable) {
    HostRuntime.logFailure(e)
  }
}
