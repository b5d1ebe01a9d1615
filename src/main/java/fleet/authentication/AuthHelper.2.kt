package fleet.authentication

import fleet.api.ProcessCommand
import fleet.api.stripWindowsEscapes
import fleet.frontend.layout.WindowEntity
import fleet.rpc.core.Blob
import fleet.util.async.use
import fleet.util.channels.channels
import fleet.util.channels.useAll
import fleet.util.decodeToStringUtf8
import fleet.util.encodeToByteArrayUtf8
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

suspend fun <T> withAuthFlow(helper: AuthHelper,
                             window: WindowEntity?,
                             control: SendChannel<ProcessCommand>,
                             stdin: SendChannel<Blob>,
                             stdout: ReceiveChannel<Blob>,
                             block: suspend (stdout: ReceiveChannel<Blob>) -> T): T {
  // channels for UI prompt interactions
  val (responseSendChannel, responseReceiveChannel) = channels<String>()
  // channels for repeater that forwards requested auth prompts from stdout
  // so it can be printed to stdout normally
  val (stdoutSendRepeater, stdoutReceiveRepeater) = channels<Blob>()
  return coroutineScope {
    val job = launch {
      launch {
        useAll(responseSendChannel, stdoutSendRepeater) {
          stdout
            .consumeAsFlow()
            .map {
              // Each blob is decoded and matched on its own, so a prompt split across two blobs is
              // seen as two separate pieces.
              stripWindowsEscapes(decodeToStringUtf8(it.bytes))
            }
            .collect { line ->
              val stdoutLine = AuthPrompt.findPrompts(line, helper, window, responseSendChannel, control)
              stdoutSendRepeater.send(Blob(stdoutLine.encodeToByteArrayUtf8()))
            }
        }
      }
      // Each answer gets a trailing newline so the process reads it as one input line.
      launch {
        // answers from the prompts are written to the process stdin
        responseReceiveChannel
          .consumeAsFlow()
          .collect { responsePhrase ->
            stdin.send(Blob("${responsePhrase}\n".encodeToByteArrayUtf8()))
          }
      }
    }
    job.use {
      // The block gets the repeater, never the raw stdout, because the reader above consumes
      // stdout itself; what the block reads is the stripped text returned by findPrompts.
      block(stdoutReceiveRepeater)
    }
  }
}
