// Stand-in for the host IDE: the rhizomedb entity store. In-memory entities by eid, attributes (value, transient, ref),
// unique and reverse lookups, reference cascades and serialized transactions with a version bumped at each commit.
package com.jetbrains.rhizomedb

import fleet.host.perHost
import fleet.kernel.SharedChangeScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.KSerializer
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

typealias EID = Int

interface Entity {
  val eid: EID
}

enum class Indexing { NONE, INDEXED, UNIQUE }

enum class RefFlags { CASCADE_DELETE, CASCADE_DELETE_BY, UNIQUE }

/** An attribute of entities of [E]; refs point at other entities, the rest hold any in-memory value. */
abstract class Attribute<E : Entity, T>(val name: String, val isRef: Boolean, val isRequired: Boolean,
                                        val flags: Set<RefFlags>, val indexing: Indexing) {
  override fun toString(): String = name
}

class Required<E : Entity, T>(name: String, isRef: Boolean, flags: Set<RefFlags>, indexing: Indexing)
  : Attribute<E, T>(name, isRef, true, flags, indexing) {
  @Suppress("UNCHECKED_CAST")
  operator fun getValue(thisRef: Entity, property: KProperty<*>): T = Db.read(thisRef, this) as T
}

class Optional<E : Entity, T>(name: String, isRef: Boolean, flags: Set<RefFlags>, indexing: Indexing)
  : Attribute<E, T?>(name, isRef, false, flags, indexing) {
  @Suppress("UNCHECKED_CAST")
  operator fun getValue(thisRef: Entity, property: KProperty<*>): T? = Db.read(thisRef, this) as T?
}

/** Owner of attributes: an entity type, or a mixin that several entity types list. */
open class Mixin<E : Entity> {
  /**
   * The serializer is ignored and values stay in memory as given, so value attributes act just
   * like transient ones here, whereas rhizomedb uses the serializer to encode durable values.
   */
  fun <T> requiredValue(name: String, serializer: KSerializer<T>, indexing: Indexing = Indexing.NONE): Required<E, T> =
    Required(name, false, emptySet(), indexing)

  fun <T> optionalValue(name: String, serializer: KSerializer<T>, indexing: Indexing = Indexing.NONE): Optional<E, T> =
    Optional(name, false, emptySet(), indexing)

  fun <T> requiredTransient(name: String, indexing: Indexing = Indexing.NONE): Required<E, T> =
    Required(name, false, emptySet(), indexing)

  fun <T> optionalTransient(name: String, indexing: Indexing = Indexing.NONE): Optional<E, T> =
    Optional(name, false, emptySet(), indexing)

  fun <T : Entity> requiredRef(name: String, vararg flags: RefFlags): Required<E, T> =
    Required(name, true, flags.toSet(), if (RefFlags.UNIQUE in flags) Indexing.UNIQUE else Indexing.INDEXED)

  fun <T : Entity> optionalRef(name: String, vararg flags: RefFlags): Optional<E, T> =
    Optional(name, true, flags.toSet(), if (RefFlags.UNIQUE in flags) Indexing.UNIQUE else Indexing.INDEXED)
}

open class EntityType<E : Entity>(val kClass: KClass<E>, val factory: (EID) -> E, vararg val mixins: Mixin<*>) : Mixin<E>() {
  /** Every entity of this type, in creation order. */
  fun all(): Set<E> = Db.all(this)

  override fun toString(): String = kClass.simpleName ?: "EntityType"
}

/** The receiver of `change {}`: every write goes through it. */
abstract class ChangeScope {
  abstract fun <E : Entity> new(type: EntityType<E>, builder: ChangeScope.(E) -> Unit = {}): E

  @JvmName("newOfType")
  fun <E : Entity> EntityType<E>.new(builder: ChangeScope.(E) -> Unit = {}): E = new(this, builder)

  abstract operator fun <T> set(entity: Entity, attr: Attribute<*, T>, value: T)

  @JvmName("setOnEntity")
  operator fun <T> Entity.set(attr: Attribute<*, T>, value: T) = set(this, attr, value)

  abstract fun delete(entity: Entity)

  @JvmName("deleteEntity")
  fun Entity.delete() = delete(this)
}

fun <E : Entity, T> entity(attr: Attribute<E, T>, value: T): E? = Db.lookup(attr, value).firstOrNull()

fun <E : Entity, T> entities(attr: Attribute<E, T>, value: T): Set<E> = Db.lookup(attr, value)

@JvmName("entityOf")
fun <E : Entity, T> Attribute<E, T>.entity(value: T): E? = entity(this, value)

@JvmName("entitiesOf")
fun <E : Entity, T> Attribute<E, T>.entities(value: T): Set<E> = entities(this, value)

fun <E : Entity, T> entityOnNonUniqueAttribute(attr: Attribute<E, T>, value: T): E? = Db.lookup(attr, value).firstOrNull()

fun Entity.exists(): Boolean = Db.exists(this)

@JvmName("existsOf")
fun exists(entity: Entity): Boolean = Db.exists(entity)

fun <E : Entity> E?.takeIfExists(): E? = this?.takeIf { it.exists() }

/** Runs [body] in the change that is running on this thread; fails outside of one. */
fun <T> requireChangeScope(body: ChangeScope.() -> T): T =
  (Db.currentScope() ?: error("requireChangeScope called outside of change {}")).body()

/** The store itself: one per stand-in host. */
object Db {
  private class Record(val type: EntityType<*>, val instance: Entity) {
    val values = LinkedHashMap<Attribute<*, *>, Any?>()
  }

  private class State {
    val records = LinkedHashMap<EID, Record>()
    var nextEid = 1
    val version = MutableStateFlow(0L)
  }

  private val state by perHost { State() }
  private val lock = Any()
  private val current = ThreadLocal<Tx?>()

  /** Bumped at every commit; the reactive layer (waitFor, queries, renders) watches it. */
  val version: MutableStateFlow<Long> get() = state.version

  fun currentScope(): ChangeScope? = current.get()

  fun <T> transact(body: ChangeScope.() -> T): T = synchronized(lock) {
    current.get()?.let { return it.body() }
    val tx = Tx()
    current.set(tx)
    try {
      val result = tx.body()
      if (tx.undo.isNotEmpty()) state.version.value = state.version.value + 1
      result
    }
    catch (e: Throwable) {
      tx.undo.asReversed().forEach { it() }
      throw e
    }
    finally {
      current.set(null)
    }
  }

  fun exists(entity: Entity): Boolean = state.records[entity.eid]?.let { it.instance == entity } == true

  fun entityByEid(eid: EID): Entity? = state.records[eid]?.instance

  fun typeOf(entity: Entity): EntityType<*>? = state.records[entity.eid]?.type

  @Suppress("UNCHECKED_CAST")
  fun <E : Entity> all(type: Mixin<E>): Set<E> = synchronized(lock) {
    state.records.values.filter { it.type === type || type in it.type.mixins }.mapTo(LinkedHashSet()) { it.instance as E }
  }

  fun read(entity: Entity, attr: Attribute<*, *>): Any? = synchronized(lock) {
    val record = state.records[entity.eid]
    when {
      record != null && record.values.containsKey(attr) -> record.values[attr]
      attr.isRequired -> error("$entity has no value for required attribute '${attr.name}'" +
                               if (record == null) " (the entity does not exist)" else "")
      else -> null
    }
  }

  @Suppress("UNCHECKED_CAST")
  fun <E : Entity> lookup(attr: Attribute<E, *>, value: Any?): Set<E> = synchronized(lock) {
    state.records.values.filter { it.values.containsKey(attr) && it.values[attr] == value }
      .mapTo(LinkedHashSet()) { it.instance as E }
  }

  private class Tx : SharedChangeScope() {
    val undo = ArrayList<() -> Unit>()

    override fun <E : Entity> new(type: EntityType<E>, builder: ChangeScope.(E) -> Unit): E {
      val s = state
      val eid = s.nextEid++
      val instance = type.factory(eid)
      s.records[eid] = Record(type, instance)
      undo.add { s.records.remove(eid) }
      builder(instance)
      return instance
    }

    override fun <T> set(entity: Entity, attr: Attribute<*, T>, value: T) {
      val record = state.records[entity.eid] ?: error("cannot set '${attr.name}' on $entity: it does not exist")
      val had = record.values.containsKey(attr)
      val old = record.values[attr]
      if (value == null && !attr.isRequired) record.values.remove(attr) else record.values[attr] = value
      undo.add { if (had) record.values[attr] = old else record.values.remove(attr) }
    }

    override fun delete(entity: Entity) {
      val s = state
      val record = s.records[entity.eid]?.takeIf { it.instance == entity } ?: return
      s.records.remove(entity.eid)
      undo.add { s.records[entity.eid] = record }
      // targets that this entity owns go with it
      for ((attr, value) in record.values.entries.toList()) {
        if (attr.isRef && RefFlags.CASCADE_DELETE in attr.flags && value is Entity) delete(value)
      }
      // entities that point at it: deleted when their ref is required or CASCADE_DELETE_BY, else the ref is retracted
      for (other in s.records.values.toList()) {
        for ((attr, value) in other.values.entries.toList()) {
          if (!attr.isRef || value != entity) continue
          if (attr.isRequired || RefFlags.CASCADE_DELETE_BY in attr.flags) delete(other.instance)
          else {
            other.values.remove(attr)
            undo.add { other.values[attr] = value }
          }
        }
      }
    }
  }
}
