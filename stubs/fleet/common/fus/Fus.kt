// Stand-in for the host's usage statistics: registering a plug-in's event group.
package fleet.common.fus

import com.jetbrains.fus.reporting.schema.EventLogGroup
import fleet.dock.connectors.fus.Fus
import fleet.dock.connectors.fus.FusApiKind
import fleet.kernel.plugins.ContributionScope
import kotlin.reflect.KProperty0

fun ContributionScope.eventLogGroup(group: KProperty0<EventLogGroup>, kind: FusApiKind) {
  Fus.groups += group.get()
  contributions += group.get()
}
