package fleet.authentication

import fleet.api.ProcessCommand
import fleet.frontend.layout.WindowEntity
import fleet.rpc.core.Blob
import fleet.util.async.use
import fleet.util.channels.channels
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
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
    // reads stdout for prompts and writes the answers to the process stdin
    val job = launch(block = AuthHelperWithAuthFlowClosure2x1(responseSendChannel, stdoutSendRepeater, stdout, helper, window,
                                                              control, responseReceiveChannel, stdin))
    // The block gets the repeater, never the raw stdout, because the reader above consumes
    // stdout itself; what the block reads is the stripped text returned by findPrompts.
    job.use(AuthHelperWithAuthFlowClosure2x2(block, stdoutReceiveRepeater))
  }
}
