// Stand-in for the host's plug-in loader: the scope a plug-in runs in and what it contributes.
package fleet.kernel.plugins

import com.jetbrains.rhizomedb.Store
import com.jetbrains.rhizomedb.impl.EntityTypeProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/** What the host calls when it loads a plug-in. */
interface Plugin {
  suspend fun ContributionScope.load(pluginScope: PluginScope)
}

class PluginScope(override val coroutineContext: CoroutineContext) : CoroutineScope

/** Collects what a plug-in registers while it loads; each part of the host reads its own list. */
class ContributionScope {
  val contributions = mutableListOf<Any>()

  inline fun <reified T> all(): List<T> = contributions.filterIsInstance<T>()
}

fun ContributionScope.entityTypes(vararg providers: EntityTypeProvider) {
  providers.forEach { Store.current.register(it) }
  contributions.addAll(providers)
}
