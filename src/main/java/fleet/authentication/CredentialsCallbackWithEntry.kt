/*
 * Handles credentials for a known keychain entry: the username is ignored, the password is saved
 * under the given key when a KeychainApi is present, and the password is then sent to the input
 * channel.
 */
package fleet.authentication

import fleet.api.ProcessCommand
import fleet.dock.api.KeychainApi
import fleet.dock.api.KeychainKey
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.SendChannel

internal class CredentialsCallbackWithEntry(
  private val keychainKey: KeychainKey,
  private val inputChannel: SendChannel<String>,
  control: SendChannel<ProcessCommand>,
) : CredentialsCallback(control) {
  override suspend fun onCredentials(username: String?, password: String) {
    coroutineContext[KeychainApi]?.setPassword(keychainKey, password)
    // Send failures are caught and dropped.
    runCatching {
      inputChannel.send(password)
    }
  }
}
