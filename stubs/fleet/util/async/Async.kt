// Stand-in for the host's coroutine helpers.
package fleet.util.async

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope

/** Like runCatching, but cancellation still propagates. */
inline fun <T> catching(block: () -> T): Result<T> =
  try {
    Result.success(block())
  }
  catch (e: CancellationException) {
    throw e
  }
  catch (e: Throwable) {
    Result.failure(e)
  }

/** Runs [body] and cancels this job when it ends. */
suspend fun <T> Job.use(body: suspend CoroutineScope.(Job) -> T): T =
  try {
    coroutineScope { body(this@use) }
  }
  finally {
    cancel()
  }
