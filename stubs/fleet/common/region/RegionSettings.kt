// Stand-in for the host's region settings: the selected region id, kept in a file of the host.
package fleet.common.region

import java.nio.file.Path
import kotlin.coroutines.CoroutineContext
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class RegionSettings(private val file: Path, defaultId: String) : CoroutineContext.Element {
  private val selected = MutableStateFlow(if (file.exists()) file.readText() else defaultId)
  val selectedRegionId: StateFlow<String> get() = selected

  suspend fun setRegionId(id: String) {
    file.writeText(id)
    selected.value = id
  }

  override val key get() = Key

  companion object Key : CoroutineContext.Key<RegionSettings>
}

fun getRegionSettings(context: CoroutineContext): RegionSettings = checkNotNull(context[RegionSettings]) { "no region settings" }

@JvmName("regionSettingsOf")
fun CoroutineContext.getRegionSettings(): RegionSettings = getRegionSettings(this)
