/*
 * Hands an HTTPS password prompt to AuthHelper with both channels and the window, so the helper
 * produces the answer.
 */
package fleet.authentication

import fleet.api.ProcessCommand
import fleet.frontend.layout.WindowEntity
import kotlinx.coroutines.channels.SendChannel

internal class HttpsPasswordPromptHandler(
  private val helper: AuthHelper,
  private val responseChannel: SendChannel<String>,
  private val controlChannel: SendChannel<ProcessCommand>,
  private val window: WindowEntity?,
) : suspend (List<String>) -> Unit {

  override suspend fun invoke(matchedValues: List<String>) {
    // Element 1 is the username and element 2 the hostname, swapped in the helper call.
    val username = matchedValues[1]
    val hostname = matchedValues[2]
    helper.getPasswordForEnteredLogin(hostname, username, responseChannel, controlChannel, window)
  }
}
