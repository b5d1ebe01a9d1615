// Stand-in for the host's channel helpers.
package fleet.util.channels

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

fun <T> channels(capacity: Int = Channel.UNLIMITED): Pair<SendChannel<T>, ReceiveChannel<T>> =
  Channel<T>(capacity).let { it to it }

/** Runs [block] and closes [channels] when it ends. */
suspend fun <T> useAll(vararg channels: SendChannel<*>, block: suspend () -> T): T =
  try {
    block()
  }
  finally {
    channels.forEach { it.close() }
  }
