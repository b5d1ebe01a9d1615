/*
 * Handles credentials where a username is required. It records the user for the service in the
 * account manager, then stores the password under an HTTPS key when a KeychainApi is in the
 * coroutine context, and finally forwards the username to the input channel.
 */
package fleet.authentication

import fleet.api.ProcessCommand
import fleet.dock.api.KeychainApi
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.SendChannel

internal class CredentialsCallbackExpectingUser(
  private val serviceName: String,
  private val inputChannel: SendChannel<String>,
  control: SendChannel<ProcessCommand>,
) : CredentialsCallback(control) {
  override suspend fun onCredentials(username: String?, password: String) {
    // A null username fails here, before anything is recorded or stored.
    requireNotNull(username) { "expected not-null username" }
    val manager = GitAccountManager.instance()
    manager.upsertUser(serviceName, username)
    coroutineContext[KeychainApi]?.let { api ->
      val key = HttpsPasswordKey(serviceName, username)
      api.setPassword(key, password)
    }
    // Any failure from sending, such as a closed channel, is swallowed.
    runCatching {
      inputChannel.send(username)
    }
  }
}
