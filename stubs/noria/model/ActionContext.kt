// Stand-in for the host IDE: noria's action context, an immutable map of data keys that actions read.
package noria.model

interface DataKey<T>

open class UniqueDataKey<T>(val id: String) : DataKey<T> {
  override fun toString(): String = id
}

class Weighted<T>(val value: T, val focusLayerIndex: Int)

interface Trigger

data class ActionId(val id: String) : Trigger {
  override fun toString(): String = id
}

class ActionContext private constructor(private val entries: Map<DataKey<*>, List<Weighted<*>>>) {
  constructor() : this(emptyMap())

  /**
   * A copy with [value] under [key]. [extra] is the value's focus layer (an Int), or a key: then the value is added
   * beside the ones already there (several context actions), instead of replacing them.
   */
  fun <T> put(key: DataKey<T>, value: T, extra: Any? = null): ActionContext {
    val weighted = Weighted(value, extra as? Int ?: 0)
    val list = if (extra is DataKey<*>) entries[key].orEmpty() + weighted else listOf(weighted)
    return ActionContext(entries + (key to list))
  }

  @Suppress("UNCHECKED_CAST")
  infix operator fun <T> get(key: DataKey<T>): T? = entries[key]?.lastOrNull()?.value as T?

  @Suppress("UNCHECKED_CAST")
  fun <T> getAll(key: DataKey<T>): List<T> = entries[key].orEmpty().map { it.value as T }

  @Suppress("UNCHECKED_CAST")
  fun <T> getWeighted(key: DataKey<T>): Weighted<T>? = entries[key]?.lastOrNull() as Weighted<T>?

  /** This context with every entry of [other] put over it. */
  operator fun plus(other: ActionContext): ActionContext = ActionContext(entries + other.entries)

  override fun toString(): String = entries.keys.joinToString(", ", "ActionContext(", ")")
}
