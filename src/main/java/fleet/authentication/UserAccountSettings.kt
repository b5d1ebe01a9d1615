/*
 * Registers the user account settings and holds helpers shared by the region settings code.
 */
package fleet.authentication

import fleet.dock.connectors.region.Region
import fleet.dock.connectors.region.Regions
import fleet.frontend.settings.settings
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope

fun ContributionScope.registerUserAccountSettings(pluginScope: PluginScope) {
  settings(UserAccountSettingsRegistration(pluginScope))
}

internal const val REGION_DOCUMENTATION_URL =
  "https://www.jetbrains.com/help/fleet/installation.html#configuring-language-and-region-settings"

/**
 * Only the China region maps to CHINA; every other region, including unknown ones, maps to GLOBAL.
 */
internal fun regionGroup(region: Region): RegionGroup =
  if (region == Regions.china) RegionGroup.CHINA else RegionGroup.GLOBAL
