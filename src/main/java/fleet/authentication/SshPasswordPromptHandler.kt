/*
 * Answers an SSH password prompt by building a keychain key from the connection string in element
 * 1 and letting AuthHelper obtain the password, with ShowSshPasswordDialog passed as the block.
 */
package fleet.authentication

import fleet.api.ProcessCommand
import fleet.frontend.layout.WindowEntity
import kotlinx.coroutines.channels.SendChannel

internal class SshPasswordPromptHandler(
  private val helper: AuthHelper,
  private val responseChannel: SendChannel<String>,
  private val controlChannel: SendChannel<ProcessCommand>,
  private val window: WindowEntity?,
) : suspend (List<String>) -> Unit {

  override suspend fun invoke(matchedValues: List<String>) {
    val connectionString = matchedValues[1]
    // One key object goes to both the helper and the dialog, so both refer to the same keychain
    // entry.
    val keychainEntry = SshPasswordKey(connectionString)
    helper.getPassword(
      keychainKey = keychainEntry,
      inputChannel = responseChannel,
      control = controlChannel,
      window = window,
      block = ShowSshPasswordDialog(window, keychainEntry)
    )
  }
}
