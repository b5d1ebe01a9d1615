/*
 * Hands an HTTPS username prompt to AuthHelper, passing the hostname from element 1 of the matched
 * values together with both channels and the window.
 */
package fleet.authentication

import fleet.api.ProcessCommand
import fleet.frontend.layout.WindowEntity
import kotlinx.coroutines.channels.SendChannel

internal class HttpsUsernamePromptHandler(
  private val helper: AuthHelper,
  private val responseChannel: SendChannel<String>,
  private val controlChannel: SendChannel<ProcessCommand>,
  private val window: WindowEntity?,
) : suspend (List<String>) -> Unit {

  override suspend fun invoke(matchedValues: List<String>) {
    val hostname = matchedValues[1]
    helper.getFullAccount(hostname, responseChannel, controlChannel, window)
  }
}
