// Stand-in for the host's settings: groups and the custom properties plug-ins register.
package fleet.frontend.settings

import fleet.common.settings.SettingsLocation
import fleet.kernel.plugins.ContributionScope
import noria.NoriaContext

class SettingsGroup(val id: String, val presentableName: String) {
  override fun toString() = presentableName
}

object SettingsGroups {
  val accountAndRegion = SettingsGroup("account-and-region", "Account and Region")
  val TOOLCHAINS = SettingsGroup("toolchains", "Toolchains")
}

/** A property rendered by its owner; the host passes the location, the search text and the window. */
class CustomSettingsProperty(val name: String, val matchingLocations: Set<SettingsLocation>,
                             val render: NoriaContext.(SettingsLocation, String, Any?) -> Unit)

class SettingsRegistrar {
  val properties = mutableListOf<Pair<SettingsGroup, CustomSettingsProperty>>()

  fun customSettingProperty(group: SettingsGroup, property: CustomSettingsProperty) {
    properties += group to property
  }
}

class SettingsContribution(val register: (SettingsRegistrar) -> Unit)

fun ContributionScope.settings(register: (SettingsRegistrar) -> Unit) {
  contributions += SettingsContribution(register)
}
