/*
 * Base for credential handlers: subclasses consume submitted credentials, and cancelling sends
 * Terminate over the shared process control channel.
 */
package fleet.authentication

import fleet.api.ProcessCommand
import kotlinx.coroutines.channels.SendChannel

abstract class CredentialsCallback(private val control: SendChannel<ProcessCommand>) {
  abstract suspend fun onCredentials(username: String?, password: String)

  internal suspend fun onCancel() {
    control.send(ProcessCommand.Terminate)
  }
}
