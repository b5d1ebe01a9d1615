/*
 * Wraps a block that reads the stdout repeater channel so it fits a (CoroutineScope, Job) function
 * type; invoke ignores both arguments and returns the block's result.
 */
package fleet.authentication

import fleet.rpc.core.Blob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel

internal class RepeatedStdoutBlock<T>(
  private val block: suspend (ReceiveChannel<Blob>) -> T,
  private val stdoutReceiveRepeater: ReceiveChannel<Blob>,
) : suspend (CoroutineScope, Job) -> T {
  override suspend fun invoke(scope: CoroutineScope, job: Job): T {
    return block(stdoutReceiveRepeater)
  }
}
