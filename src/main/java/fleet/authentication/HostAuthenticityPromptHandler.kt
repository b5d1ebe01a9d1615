/*
 * Asks the user in an alert dialog whether to connect to a remote host, using the host prompt from
 * the matched values, and sends the answer on the response channel. Only a Confirm result sends
 * "yes"; Cancel or any other result sends "no".
 */
package fleet.authentication

import fleet.api.ProcessCommand
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.showAlertDialog
import kotlinx.coroutines.channels.SendChannel
import noria.ui.core.AlertDialogAction
import noria.ui.core.AlertDialogActionType

internal class HostAuthenticityPromptHandler(
  private val window: WindowEntity?,
  private val responseChannel: SendChannel<String>,
  private val controlChannel: SendChannel<ProcessCommand>,
) : suspend (List<String>) -> Unit {

  override suspend fun invoke(matchedValues: List<String>) {
    // Element 0 is unused, so the list needs at least two elements or this throws.
    val hostAuthenticityPrompt = matchedValues[1]
    // Without a window nobody can be asked, so the process is killed
    if (window == null) {
      controlChannel.send(ProcessCommand.Kill)
      return
    }

    val dialogResult = showAlertDialog(
      title = "Connect to Remote Host",
      message = "$hostAuthenticityPrompt Do you want to connect?",
      window = window,
      actions = arrayOf(AlertDialogAction.Confirm("Ok"), AlertDialogAction.Cancel())
    )

    if (dialogResult.type == AlertDialogActionType.Confirm) {
      responseChannel.send("yes")
    }
    else {
      responseChannel.send("no")
    }
  }
}
