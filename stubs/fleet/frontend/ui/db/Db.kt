// Stand-in for the host IDE: UI state kept in the entity store or for the host's lifetime.
package fleet.frontend.ui.db

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.jetbrains.rhizomedb.*
import fleet.host.perHost
import fleet.util.openmap.Key
import noria.*

interface SharedInitialValuesDomain

private object DurableStore {
  val cells: MutableMap<Pair<Int, String>, Any?> by perHost { HashMap() }
  val mutableStates: MutableMap<Pair<Int, String>, Any?> by perHost { HashMap() }
  val initialValues: MutableMap<Key<*, *>, Any?> by perHost { HashMap() }
}

fun <T> NoriaContext.dbCell(read: ClosureContext.() -> T, write: ChangeScope.(T) -> Unit): StateCell<T> =
  object : StateCell<T> {
    override fun read(): T = ClosureContext.read()

    override fun update(f: (T) -> T) {
      Db.transact { write(f(read())) }
    }
  }

@Suppress("UNCHECKED_CAST")
fun <T> NoriaContext.durableState(owner: Entity, key: String, init: () -> T): StateCell<T> =
  DurableStore.cells.getOrPut(owner.eid to key) { SimpleStateCell(init()) } as StateCell<T>

@Suppress("UNCHECKED_CAST")
fun <T> NoriaContext.durableMutableState(owner: Entity, key: String, init: () -> T): MutableState<T> =
  DurableStore.mutableStates.getOrPut(owner.eid to key) { mutableStateOf(init()) } as MutableState<T>

@Suppress("UNCHECKED_CAST")
fun <T> NoriaContext.stateWithDurableInit(key: Key<T, in SharedInitialValuesDomain>, init: () -> T,
                                          durable: NoriaContext.(T) -> StateCell<T>): StateCell<T> =
  durable(DurableStore.initialValues.getOrPut(key) { init() } as T)
