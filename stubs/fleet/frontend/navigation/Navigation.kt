// Stand-in for the host's navigation: what a view asks to show is recorded and printed.
package fleet.frontend.navigation

import fleet.common.settings.SettingsLocation
import fleet.frontend.layout.ShowOpts
import fleet.frontend.settings.SettingsGroup

class ViewType(val id: String)

val settingsViewType = ViewType("settings")

sealed interface SettingsNavigationTarget {
  data class LocationAndGroup(val group: SettingsGroup, val location: SettingsLocation) : SettingsNavigationTarget
}

object Navigation {
  val recorded = mutableListOf<Pair<ViewType, Any>>()
}

fun navigate(type: ViewType, navigationTarget: Any, opts: ShowOpts) {
  Navigation.recorded += type to navigationTarget
  println("[navigate] ${type.id}: $navigationTarget")
}
