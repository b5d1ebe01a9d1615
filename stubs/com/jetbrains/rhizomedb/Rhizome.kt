// Stand-in for the host's entity database (rhizomedb): one in-memory store per host start.
package com.jetbrains.rhizomedb

import com.jetbrains.rhizomedb.impl.EntityTypeProvider
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlinx.serialization.KSerializer

typealias EID = Int

interface Entity {
  val eid: EID
}

enum class Indexing { NONE, UNIQUE }

class Attribute<E : Entity, T>(val name: String, val type: EntityType<E>, val required: Boolean, val indexing: Indexing = Indexing.NONE) {
  operator fun getValue(thisRef: Entity, property: KProperty<*>): T = Store.current.read(thisRef, this)
  operator fun setValue(thisRef: Entity, property: KProperty<*>, value: T) {
    Store.current.write(thisRef, this, value)
  }
  override fun toString() = "${type.kclass.simpleName}.$name"
}

open class EntityType<E : Entity>(val kclass: KClass<*>, private val ctor: (EID) -> E) {
  /**
   * The serializer is ignored in this stub, so a value attribute behaves as a transient one;
   * rhizomedb uses it to serialize the attribute's values.
   */
  fun <T> requiredValue(name: String, serializer: KSerializer<T>, indexing: Indexing = Indexing.NONE) =
    Attribute<E, T>(name, this, true, indexing)
  fun <T> optionalValue(name: String, serializer: KSerializer<T>, indexing: Indexing = Indexing.NONE) =
    Attribute<E, T?>(name, this, false, indexing)
  fun <T> requiredTransient(name: String, indexing: Indexing = Indexing.NONE) = Attribute<E, T>(name, this, true, indexing)
  fun <T> optionalTransient(name: String) = Attribute<E, T?>(name, this, false)

  internal fun create(eid: EID): E = ctor(eid)

  @Suppress("UNCHECKED_CAST")
  fun all(): List<E> = Store.current.all(this).map { it as E }
  fun single(): E = all().single()
  fun singleOrNull(): E? = all().singleOrNull()
}

/** What `new` hands its builder: attribute values for the entity being created. */
class EntityBuilder internal constructor(internal val values: MutableMap<Attribute<*, *>, Any?>) {
  operator fun <T> set(attribute: Attribute<*, T>, value: T) {
    values[attribute] = value
  }
}

class ChangeScope internal constructor(private val store: Store) {
  fun <E : Entity> new(type: EntityType<E>, builder: EntityBuilder.(EntityBuilder) -> Unit = {}): E =
    store.create(type, builder)
  @JvmName("newOfType")
  fun <E : Entity> EntityType<E>.new(builder: EntityBuilder.(EntityBuilder) -> Unit = {}): E = store.create(this, builder)
  fun <T> set(entity: Entity, attribute: Attribute<*, T>, value: T) = store.write(entity, attribute, value)
  @JvmName("setOn")
  fun <T> Entity.set(attribute: Attribute<*, T>, value: T) = store.write(this, attribute, value)
  fun delete(entity: Entity) = store.delete(entity)
  @JvmName("deleteThis")
  fun Entity.delete() = store.delete(this)
}

/** The in-memory store: entity values by eid, kept per host start. */
class Store(providers: List<EntityTypeProvider> = emptyList()) {
  private val types = mutableMapOf<KClass<*>, EntityType<*>>()
  private val entities = linkedMapOf<EID, Pair<EntityType<*>, MutableMap<Attribute<*, *>, Any?>>>()
  private var nextEid = 1

  init {
    providers.forEach(::register)
  }

  @Synchronized
  fun register(provider: EntityTypeProvider) {
    provider.getEntityTypes().forEach { types[it.kclass] = it }
  }

  @Synchronized
  fun isRegistered(type: EntityType<*>) = types[type.kclass] === type

  @Synchronized
  internal fun <E : Entity> create(type: EntityType<E>, builder: EntityBuilder.(EntityBuilder) -> Unit): E {
    check(isRegistered(type)) { "entity type ${type.kclass.simpleName} is not registered" }
    val values = mutableMapOf<Attribute<*, *>, Any?>()
    EntityBuilder(values).let { it.builder(it) }
    values.keys.filter { it.indexing == Indexing.UNIQUE }.forEach { attribute ->
      check(lookup(attribute, values[attribute]) == null) { "$attribute = ${values[attribute]} is taken" }
    }
    val eid = nextEid++
    entities[eid] = type to values
    return type.create(eid)
  }

  @Synchronized
  @Suppress("UNCHECKED_CAST")
  fun <T> read(entity: Entity, attribute: Attribute<*, T>): T {
    val values = checkNotNull(entities[entity.eid]) { "entity ${entity.eid} does not exist" }.second
    check(!attribute.required || attribute in values) { "$attribute of entity ${entity.eid} is not set" }
    return values[attribute] as T
  }

  @Synchronized
  fun <T> write(entity: Entity, attribute: Attribute<*, T>, value: T) {
    val values = checkNotNull(entities[entity.eid]) { "entity ${entity.eid} does not exist" }.second
    if (attribute.indexing == Indexing.UNIQUE) {
      check(lookup(attribute, value).let { it == null || it.eid == entity.eid }) { "$attribute = $value is taken" }
    }
    if (value == null && !attribute.required) values.remove(attribute) else values[attribute] = value
  }

  /** Deletes the entity and drops every attribute value that points at it. */
  @Synchronized
  fun delete(entity: Entity) {
    if (entities.remove(entity.eid) == null) return
    entities.values.forEach { (_, values) -> values.entries.removeIf { (it.value as? Entity)?.eid == entity.eid } }
  }

  @Synchronized
  fun exists(entity: Entity) = entity.eid in entities

  @Synchronized
  fun all(type: EntityType<*>): List<Entity> =
    entities.filter { it.value.first === type }.keys.map { type.create(it) }

  @Synchronized
  fun lookup(attribute: Attribute<*, *>, value: Any?): Entity? =
    entities.entries.firstOrNull { (_, entry) -> attribute in entry.second && entry.second[attribute] == value }
      ?.let { attribute.type.create(it.key) }

  /**
   * Runs the block under the store lock and applies each write at once, so a block that throws
   * keeps its earlier writes. A rhizomedb change is a transaction and applies none of them.
   */
  @Synchronized
  fun <T> change(block: ChangeScope.() -> T): T = ChangeScope(this).block()

  companion object {
    /** The store of the running host; a host start (or a test) sets a fresh one. */
    @Volatile
    var current: Store = Store()
  }
}

@Suppress("UNCHECKED_CAST")
fun <E : Entity, T> entity(attribute: Attribute<E, T>, value: T): E? = Store.current.lookup(attribute, value) as E?

fun Entity.exists(): Boolean = Store.current.exists(this)

fun <E : Entity> E.takeIfExists(): E? = takeIf { it.exists() }
