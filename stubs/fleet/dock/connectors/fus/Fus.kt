// Stand-in for the host's usage statistics: events of registered groups are printed and kept.
package fleet.dock.connectors.fus

import com.jetbrains.fus.reporting.schema.EventField
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.fus.reporting.schema.FieldListDescription

enum class FusApiKind { Main }

data class FieldValue<T>(val field: EventField<T>, val value: T)

class EventId(val group: EventLogGroup, val eventId: String, val dataScheme: () -> FieldListDescription)

class LoggedEvent(val event: EventId, val values: List<FieldValue<*>>) {
  override fun toString() = "${event.group.recorderId}.${event.eventId} " + values.joinToString { "${it.field.name}=${it.value}" }
}

object Fus {
  val groups = mutableSetOf<EventLogGroup>()
  val logged = mutableListOf<LoggedEvent>()

  fun log(event: EventId, values: List<FieldValue<*>>) {
    if (event.group !in groups) return System.err.println("[fus] group ${event.group.recorderId} is not registered")
    logged += LoggedEvent(event, values).also { println("[fus] $it") }
  }
}

fun EventLogGroup.registerEvent(eventId: String, dataScheme: () -> FieldListDescription) = EventId(this, eventId, dataScheme)
