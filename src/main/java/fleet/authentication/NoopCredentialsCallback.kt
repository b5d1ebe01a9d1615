/*
 * A credentials callback that drops any username and password it receives. Other behaviour comes
 * from the CredentialsCallback base.
 */
package fleet.authentication

import fleet.api.ProcessCommand
import kotlinx.coroutines.channels.SendChannel

internal class NoopCredentialsCallback(control: SendChannel<ProcessCommand>) : CredentialsCallback(control) {
  override suspend fun onCredentials(username: String?, password: String) {
    // Do nothing...
  }
}
