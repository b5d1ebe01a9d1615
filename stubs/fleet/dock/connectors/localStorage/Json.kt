// Stand-in for the host's local storage: values kept as JSON under a key.
package fleet.dock.connectors.localStorage

import fleet.dock.api.LocalStorageKey
import fleet.dock.api.LocalStorageScope
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

class JsonKey<T>(val localStorageKey: LocalStorageKey, val serializer: KSerializer<T>)

fun <T> LocalStorageScope.getJsonOrNull(key: JsonKey<T>): T? =
  get(key.localStorageKey)?.let { runCatching { Json.decodeFromString(key.serializer, it) }.getOrNull() }

fun <T> LocalStorageScope.putJson(key: JsonKey<T>, value: T) = put(key.localStorageKey, Json.encodeToString(key.serializer, value))
