// Stand-in for the host IDE: fleet.kernel.rete, live queries over the entity store. A query is re-read after every
// commit; a value that appears launches work, a value that goes away cancels it.
package fleet.kernel.rete

import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.host.logged
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

/** A live set of values, computed from the store. */
fun interface Query<out T> {
  fun values(): List<T>
}

fun <E : Entity> each(type: EntityType<E>): Query<E> = Query { type.all().toList() }

fun <T> query(f: () -> T): Query<T> = Query { listOf(f()) }

fun <T, R> Query<T>.map(f: (T) -> R): Query<R> = Query { values().map(f) }

fun <T, R : Any> mapNotNull(query: Query<T>, f: (T) -> R?): Query<R> = Query { query.values().mapNotNull(f) }

@JvmName("mapNotNullOf")
fun <T, R : Any> Query<T>.mapNotNull(f: (T) -> R?): Query<R> = mapNotNull(this, f)

private fun <T> Query<T>.snapshots(): Flow<List<T>> =
  Db.version.map { runCatching { values() }.getOrDefault(emptyList()) }.distinctUntilChanged()

/** Launches [body] for each value as it appears, cancelling it when the value leaves the query. */
suspend fun <T> Query<T>.launchOnEach(body: suspend CoroutineScope.(T) -> Unit) {
  supervisorScope {
    val jobs = HashMap<T, Job>()
    snapshots().collect { current ->
      for (v in current) if (v !in jobs) jobs[v] = launch { logged { body(v) } }
      for (v in jobs.keys.toList()) if (v !in current) jobs.remove(v)?.cancel()
    }
  }
}

/** Runs [body] for the current values, cancelling and restarting it when they change. */
suspend fun <T> Query<T>.collectLatest(body: suspend CoroutineScope.(T) -> Unit) {
  snapshots().collectLatest { current ->
    coroutineScope { current.forEach { v -> launch { logged { body(v) } } } }
  }
}

fun <T> Query<T>.asValuesFlow(): Flow<T> = snapshots().transform { it.forEach { v -> emit(v) } }
