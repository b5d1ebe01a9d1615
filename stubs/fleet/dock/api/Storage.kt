// Stand-in for the host's keychain and local storage: values kept in files under the folder the
// host is given, so a later start finds what an earlier one stored.
package fleet.dock.api

import java.nio.file.Path
import kotlin.coroutines.CoroutineContext
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/** A string map saved as JSON in [file] after each change. */
internal class FileMap(private val file: Path) {
  private val serializer = MapSerializer(String.serializer(), String.serializer())
  private val values = if (file.exists()) Json.decodeFromString(serializer, file.readText()).toMutableMap() else mutableMapOf()

  @Synchronized
  operator fun get(key: String): String? = values[key]

  @Synchronized
  operator fun set(key: String, value: String?) {
    if (value == null) values.remove(key) else values[key] = value
    file.writeText(Json.encodeToString(serializer, values))
  }
}

data class KeychainKey(val service: String, val account: String)

class KeychainApi(folder: Path) : CoroutineContext.Element {
  private val entries = FileMap(folder.resolve("keychain.json"))

  suspend fun getPassword(key: KeychainKey): Result<String?> = Result.success(entries["${key.service}\n${key.account}"])

  /** An empty password removes the entry. */
  suspend fun setPassword(key: KeychainKey, password: String) {
    entries["${key.service}\n${key.account}"] = password.ifEmpty { null }
  }

  override val key get() = Key

  companion object Key : CoroutineContext.Key<KeychainApi>
}

data class LocalStorageKey(val name: String, val version: String) {
  override fun toString() = "$name@$version"
}

class LocalStorageScope internal constructor(private val entries: FileMap) {
  fun get(key: LocalStorageKey): String? = entries[key.toString()]
  fun put(key: LocalStorageKey, value: String) {
    entries[key.toString()] = value
  }
  fun remove(key: LocalStorageKey) {
    entries[key.toString()] = null
  }
}

class LocalStorage(folder: Path) : CoroutineContext.Element {
  val global = LocalStorageScope(FileMap(folder.resolve("local-storage.json")))

  override val key get() = Key

  companion object Key : CoroutineContext.Key<LocalStorage>
}

suspend fun LocalStorageScope.getString(key: LocalStorageKey): String? = get(key)

suspend fun LocalStorageScope.putString(key: LocalStorageKey, value: String) = put(key, value)
