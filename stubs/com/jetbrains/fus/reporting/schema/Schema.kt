// Stand-in for the host's usage-statistics schema: event groups and typed fields.
package com.jetbrains.fus.reporting.schema

class EventLogGroup(val recorderId: String, val version: Int, val eventGroupType: Type) {
  enum class Type { COUNTER, STATE }
}

class EventField<T>(val name: String) {
  override fun toString() = name
}

object EventFields {
  fun <E : kotlin.Enum<E>> Enum(name: String, type: Class<E>) = EventField<E>(name)
  fun StringValidatedByRegexp(name: String, regexpRef: String) = EventField<String>(name)
  fun AnonymizedId(name: String) = EventField<String>(name)
  fun Boolean(name: String) = EventField<kotlin.Boolean>(name)
}

open class FieldListDescription {
  val fields = mutableListOf<EventField<*>>()

  fun field(field: EventField<*>) {
    fields += field
  }
}
