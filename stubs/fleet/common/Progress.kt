// Stand-in for the host's progress reporting and usage-statistics logging helpers.
package fleet.common

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.exists
import fleet.dock.connectors.fus.EventId
import fleet.dock.connectors.fus.FieldValue
import fleet.dock.connectors.fus.Fus
import fleet.kernel.change
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.builtins.serializer

class Progress(val id: EID, val title: String)

/** A running task shown by the host; cancelling its progress cancels the task. */
data class ProgressProvider(override val eid: EID) : Entity {
  val title: String by TitleAttr
  private val job: Job by JobAttr
  val progresses: List<Progress>? get() = if (exists()) listOf(Progress(eid, title)) else null

  fun cancelProgress(id: EID) {
    if (id == eid && exists()) job.cancel()
  }

  companion object : EntityType<ProgressProvider>(ProgressProvider::class, ::ProgressProvider) {
    val TitleAttr = requiredValue("title", String.serializer())
    val JobAttr = requiredTransient<Job>("job")
  }
}

suspend fun <T> withProgress(title: String, block: suspend CoroutineScope.(ProgressProvider) -> T): T = coroutineScope {
  val job = coroutineContext[Job]!!
  val provider = change {
    new(ProgressProvider) {
      it[ProgressProvider.TitleAttr] = title
      it[ProgressProvider.JobAttr] = job
    }
  }
  try {
    block(provider)
  }
  finally {
    change { if (provider.exists()) delete(provider) }
  }
}

fun EventId.logVararg(vararg values: FieldValue<*>) = Fus.log(this, values.toList())
