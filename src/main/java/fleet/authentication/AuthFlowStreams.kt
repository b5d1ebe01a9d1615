/*
 * Starts two coroutines in the caller's scope and returns right after launching them. The first
 * runs StdoutPromptReader with the process stdout, the stdout repeater, the helper, the window and
 * the control channel, and it gets the response send channel. The second writes the responses
 * collected from the receive channel to stdin.
 */
package fleet.authentication

import fleet.api.ProcessCommand
import fleet.frontend.layout.WindowEntity
import fleet.rpc.core.Blob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch

internal class AuthFlowStreams(
  private val responseSendChannel: SendChannel<String>,
  private val stdoutSendRepeater: SendChannel<Blob>,
  private val stdout: ReceiveChannel<Blob>,
  private val helper: AuthHelper,
  private val window: WindowEntity?,
  private val control: SendChannel<ProcessCommand>,
  private val responseReceiveChannel: ReceiveChannel<String>,
  private val stdin: SendChannel<Blob>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Both launches are children of the given scope, so cancelling that scope stops the reader and
    // the writer together.
    scope.launch(
      block = StdoutPromptReader(
        responseSendChannel,
        stdoutSendRepeater,
        stdout,
        helper,
        window,
        control,
      )
    )
    // Forwards the collected responses to the process stdin.
    scope.launch {
      // consumeAsFlow can be collected only once, and collection ends when the response channel is
      // closed.
      responseReceiveChannel.consumeAsFlow()
        .collect(StdinAnswerWriter(stdin))
    }
  }
}
