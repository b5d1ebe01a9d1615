// Stand-in for the host's kernel: transactions on the entity store, sagas and durable entities.
package fleet.kernel

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Store
import fleet.kernel.plugins.PluginScope
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.serializer

/** Runs [block] as one transaction on the store. */
fun <T> change(block: ChangeScope.() -> T): T = Store.current.change(block)

/** Launches [block] in the plug-in's scope; [entities] name what the saga works on. */
fun PluginScope.saga(vararg entities: Entity, name: String? = null, block: suspend CoroutineScope.() -> Unit): Job =
  launch(block = block)

/** Runs [block] with [entities] in hand; the in-memory store keeps them readable throughout. */
suspend fun <T> withEntities(vararg entities: Entity, block: suspend CoroutineScope.() -> T): T = coroutineScope(block)

data class Durable(override val eid: EID) : Entity {
  companion object : EntityType<Durable>(Durable::class, ::Durable) {
    val StorageKeyAttr = requiredValue("storageKey", String.serializer())
  }
}

/** Entity type whose entities the host keeps with its durable storage. */
open class DurableEntityType<E : Entity>(kclass: KClass<*>, ctor: (EID) -> E) : EntityType<E>(kclass, ctor)
