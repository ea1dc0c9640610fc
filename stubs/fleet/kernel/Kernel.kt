// Stand-in for the host IDE: fleet.kernel. Transactions over the entity store and the reactive helpers that wait on it.
package fleet.kernel

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.exists
import fleet.host.logged
import fleet.util.UID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.coroutineContext
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/** The scope of writes that the real host replicates to the workspace; here it is the same transaction. */
abstract class SharedChangeScope : ChangeScope()

/** Runs [body] as one serialized transaction; its commit wakes every reader that waits on the store. */
suspend fun <T> change(body: ChangeScope.() -> T): T = Db.transact(body)

fun <T> ChangeScope.shared(body: SharedChangeScope.() -> T): T = (this as SharedChangeScope).body()

fun <T> SharedChangeScope.withKey(key: String, body: SharedChangeScope.() -> T): T = body()

/** Suspends until [condition], read from the store, holds; it is read again after each commit. */
suspend fun waitFor(condition: () -> Boolean) {
  Db.version.first { condition() }
}

suspend fun <T : Any> waitForNotNull(f: () -> T?): T {
  var result: T? = null
  Db.version.first { f().also { result = it } != null }
  return result!!
}

suspend fun <T : Any> waitForNotNullWithTimeoutOrNull(timeout: Duration = 5.seconds, f: () -> T?): T? =
  withTimeoutOrNull(timeout) { waitForNotNull(f) }

/** Runs [body] while every one of [entities] exists; cancels it (and answers null) when one is deleted. */
suspend fun <T> withEntities(vararg entities: Entity, body: suspend CoroutineScope.() -> T): T? {
  if (entities.any { !it.exists() }) return null
  return coroutineScope {
    val work = async { body() }
    val watcher = launch {
      waitFor { entities.any { !it.exists() } }
      work.cancel()
    }
    try {
      work.await()
    }
    catch (e: kotlinx.coroutines.CancellationException) {
      coroutineContext.ensureActive()
      null
    }
    finally {
      watcher.cancel()
    }
  }
}

/** Launches [body] in this scope, cancelled when one of [entities] is deleted; a failure is logged. */
fun CoroutineScope.saga(vararg entities: Entity, body: suspend CoroutineScope.() -> Unit): Job =
  launch { logged { withEntities(*entities) { body() } } }

fun saga(scope: CoroutineScope, entity: Entity, body: suspend CoroutineScope.() -> Unit): Job = scope.saga(entity, body = body)

/** Runs [body] for each existing and future entity of [type]; each run is cancelled when its entity is deleted. */
suspend fun <E : Entity> launchOnEachEntity(type: EntityType<E>, body: suspend CoroutineScope.(E) -> Unit) {
  supervisorScope {
    val jobs = HashMap<E, Job>()
    Db.version.collect {
      val current = type.all()
      for (e in current) {
        if (e !in jobs) jobs[e] = launch { logged { withEntities(e) { body(e) } } }
      }
      for (e in jobs.keys.toList()) {
        if (e !in current) jobs.remove(e)?.cancel()
      }
    }
  }
}

@JvmName("launchOnEachEntityOf")
suspend fun <E : Entity> EntityType<E>.launchOnEachEntity(body: suspend CoroutineScope.(E) -> Unit) =
  launchOnEachEntity(this, body)

fun Entity.deprecatedUid(): UID = UID("entity-$eid")

@JvmName("deprecatedUidOf")
fun deprecatedUid(entity: Entity): UID = entity.deprecatedUid()

fun byUidOrNull(uid: UID): Entity? =
  uid.id.removePrefix("entity-").toIntOrNull()?.let { Db.entityByEid(it) }
