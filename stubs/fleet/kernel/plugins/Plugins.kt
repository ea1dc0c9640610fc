// Stand-in for the host IDE: plug-in loading. Loading runs the plug-in's `load`, records its contributions, creates the
// entities it makes with `new`, and then starts its workers as coroutines of the plug-in's scope.
package fleet.kernel.plugins

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.host.HostRuntime
import fleet.host.logged
import fleet.host.perHost
import fleet.kernel.change
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

interface Plugin<T> {
  val key: Key<T>

  fun ContributionScope.load(pluginScope: PluginScope)

  interface Key<T>
}

@Target(AnnotationTarget.FUNCTION)
annotation class ContributionPoint

/** The lifetime scope of a loaded plug-in. */
class PluginScope internal constructor(val key: Plugin.Key<*>) : CoroutineScope {
  override val coroutineContext: CoroutineContext =
    HostRuntime.scope.coroutineContext + SupervisorJob(HostRuntime.scope.coroutineContext[kotlinx.coroutines.Job]) +
    HostRuntime.exceptionHandler

  /** Launches `change {}` without suspending the caller (render and handler code). */
  fun <T> changeAsync(body: ChangeScope.() -> T): Deferred<T> = async { change(body) }
}

/** What a plug-in's `load` registers into; every registration is recorded in [contributions]. */
class ContributionScope internal constructor(val contributorScope: PluginScope) {
  val contributions = ArrayList<Pair<String, Any?>>()
  internal val workers = ArrayList<Pair<String, suspend CoroutineScope.() -> Unit>>()

  fun record(kind: String, value: Any?) {
    contributions.add(kind to value)
  }

  /** Creates an entity that lives as long as the plug-in. */
  fun <E : Entity> new(type: EntityType<E>, builder: ChangeScope.(E) -> Unit = {}): E =
    Db.transact { new(type, builder) }.also { record("entity", it) }
}

fun ContributionScope.worker(name: String, body: suspend CoroutineScope.() -> Unit) {
  workers.add(name to body)
  record("worker", name)
}

fun ContributionScope.worker(body: suspend () -> Unit) = worker(body.toString()) { body() }

private val loadedPlugins by perHost { LinkedHashMap<Plugin.Key<*>, Pair<PluginScope, ContributionScope>>() }

fun findPluginScope(key: Plugin.Key<*>): PluginScope =
  loadedPlugins[key]?.first ?: error("plug-in $key is not loaded")

/** What the host does when it loads [plugin]: run its `load`, then start its workers. */
fun loadPlugin(plugin: Plugin<*>): ContributionScope {
  val pluginScope = PluginScope(plugin.key)
  val contributionScope = ContributionScope(pluginScope)
  loadedPlugins[plugin.key] = pluginScope to contributionScope
  with(plugin) { contributionScope.load(pluginScope) }
  for ((_, body) in contributionScope.workers) {
    pluginScope.launch { logged { body() } }
  }
  return contributionScope
}

fun loadedContributions(): List<ContributionScope> = loadedPlugins.values.map { it.second }
