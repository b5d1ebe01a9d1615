package fleet.authentication

import fleet.rpc.core.Blob
import fleet.util.encodeToByteArrayUtf8
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Writes each answer to the process stdin with a trailing newline, so the process reads it as one
 * input line.
 */
internal class StdinAnswerWriter(private val stdin: SendChannel<Blob>) : FlowCollector<String> {
  override suspend fun emit(value: String) {
    // For "hunter2" the bytes sent are "hunter2\n" in UTF-8; send suspends while stdin is full.
    stdin.send(Blob("${value}\n".encodeToByteArrayUtf8()))
  }
}
