// Stand-in for the host IDE: fleet.util.openmap, typed heterogeneous maps.
package fleet.util.openmap

interface Key<V, in Domain>

class OpenMap<Domain>(val entries: Map<Key<*, *>, Any?> = emptyMap()) {
  @Suppress("UNCHECKED_CAST")
  operator fun <V> get(key: Key<V, in Domain>): V? = entries[key] as V?

  fun <V> assoc(key: Key<V, in Domain>, value: V): OpenMap<Domain> = OpenMap(entries + (key to value))
  fun dissoc(key: Key<*, in Domain>): OpenMap<Domain> = OpenMap(entries - key)

  override fun equals(other: Any?): Boolean = other is OpenMap<*> && other.entries == entries
  override fun hashCode(): Int = entries.hashCode()
  override fun toString(): String = "OpenMap$entries"

  class Builder<Domain> {
    internal val entries = LinkedHashMap<Key<*, *>, Any?>()
    operator fun <V> set(key: Key<V, in Domain>, value: V) {
      entries[key] = value
    }
  }

  companion object {
    fun <Domain> empty(): OpenMap<Domain> = OpenMap()
  }
}

fun <Domain> OpenMap(builder: OpenMap.Builder<Domain>.() -> Unit): OpenMap<Domain> =
  OpenMap(OpenMap.Builder<Domain>().apply(builder).entries)

operator fun <Domain> OpenMap<Domain>.plus(other: OpenMap<Domain>): OpenMap<Domain> = OpenMap(entries + other.entries)

open class BoundedOpenMap<Domain, V>

class MutableBoundedOpenMap<Domain, V> : BoundedOpenMap<Domain, V>() {
  companion object {
    fun <Domain, V> empty(): MutableBoundedOpenMap<Domain, V> = MutableBoundedOpenMap()
  }
}
