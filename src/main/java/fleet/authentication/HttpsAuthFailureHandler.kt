package fleet.authentication

import fleet.dock.api.KeychainApi
import kotlin.coroutines.coroutineContext

/**
 * When authentication fails for a host, drops the account stored for that host.
 */
internal class HttpsAuthFailureHandler : suspend (List<String>) -> Unit {

  override suspend fun invoke(matchedValues: List<String>) {
    val manager = GitAccountManager.instance()
    // Index 1 is the host named in the failure output.
    val hostname = matchedValues[1]
    // The keychain is touched only when removeUser returned an account, so unknown hosts
    // change nothing.
    val removedUser = manager.removeUser(hostname)
    if (removedUser != null) {
      // With no KeychainApi in the coroutine context, the stored password is left in place.
      val keychainApi: KeychainApi? = coroutineContext[KeychainApi]
      // An empty password clears the stored entry
      keychainApi?.setPassword(HttpsPasswordKey(removedUser.serviceName, removedUser.username), "")
    }
  }
}
