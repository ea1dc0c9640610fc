// Stand-in for the host IDE: fleet.util helpers (Either, collections, atomic counters).
package fleet.util

import fleet.multiplatform.shims.AtomicRef

class Either<out V, out E> private constructor(private val v: Any?, private val e: Any?, val isValue: Boolean) {
  @Suppress("UNCHECKED_CAST")
  val valueOrNull: V? get() = if (isValue) v as V else null

  @Suppress("UNCHECKED_CAST")
  val errorOrNull: E? get() = if (isValue) null else e as E

  override fun toString(): String = if (isValue) "Value($v)" else "Error($e)"

  companion object {
    fun <V> value(v: V): Either<V, Nothing> = Either(v, null, true)
    fun <E> error(e: E): Either<Nothing, E> = Either(null, e, false)
  }
}

inline fun <reified E : Enum<E>> enumSetOf(vararg elements: E): Set<E> =
  java.util.EnumSet.noneOf(E::class.java).apply { addAll(elements) }

fun incrementAndGet(ref: AtomicRef<Long>): Long = ref.updateAndGet { it + 1 }

inline fun <T> T.letIf(condition: Boolean, f: (T) -> T): T = if (condition) f(this) else this

fun <T> Iterable<T>.singleOrNullOrThrow(): T? {
  val it = iterator()
  if (!it.hasNext()) return null
  val first = it.next()
  require(!it.hasNext()) { "Collection contains more than one matching element" }
  return first
}

/** [body] adds items and calls `newGroup()` between groups; [separator] goes only between two non-empty groups. */
fun <T> MutableList<T>.updateSeparating(separator: MutableList<T>.() -> Unit, body: MutableList<T>.(newGroup: () -> Unit) -> Unit) {
  val start = size
  val boundaries = ArrayList<Int>()
  body { boundaries.add(size) }
  val ends = boundaries.drop(1) + size
  for (i in boundaries.indices.reversed()) {
    val at = boundaries[i]
    if (at == start || ends[i] == at) continue
    val before = size
    separator()
    val added = ArrayList(subList(before, size))
    repeat(size - before) { removeAt(size - 1) }
    addAll(at, added)
  }
}
