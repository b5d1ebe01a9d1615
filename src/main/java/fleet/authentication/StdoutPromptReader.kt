/*
 * Sits between a child process's stdout and the consumers of its output. Each received blob is
 * decoded as UTF-8, stripped of Windows escapes and handed to AuthPrompt.findPrompts. That call
 * may send answers on the response channel or commands on the control channel. Whatever text it
 * returns is encoded again and forwarded to the repeater.
 */
package fleet.authentication

import fleet.api.ProcessCommand
import fleet.api.stripWindowsEscapes
import fleet.frontend.layout.WindowEntity
import fleet.rpc.core.Blob
import fleet.util.channels.useAll
import fleet.util.decodeToStringUtf8
import fleet.util.encodeToByteArrayUtf8
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.map

/**
 * Reads the process stdout, answers the prompts found in it and repeats the rest; both channels it
 * sends to are closed when stdout ends.
 */
internal class StdoutPromptReader(
  private val responseSendChannel: SendChannel<String>,
  private val stdoutSendRepeater: SendChannel<Blob>,
  private val stdout: ReceiveChannel<Blob>,
  private val helper: AuthHelper,
  private val window: WindowEntity?,
  private val control: SendChannel<ProcessCommand>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    useAll(responseSendChannel, stdoutSendRepeater) {
      stdout
        .consumeAsFlow()
        .map {
          // Each blob is decoded on its own, so text split across two blobs reaches findPrompts as
          // two separate pieces.
          stripWindowsEscapes(decodeToStringUtf8(it.bytes))
        }
        .collect { line ->
          val stdoutLine = AuthPrompt.findPrompts(line, helper, window, responseSendChannel, control)
          // An empty result is still sent, as an empty blob.
          stdoutSendRepeater.send(Blob(stdoutLine.encodeToByteArrayUtf8()))
        }
    }
  }
}
