/*
 * Registers a region picker for local settings in the account-and-region group. Its content
 * resolves the selected region id from the region settings, then renders a dropdown of every known
 * region and, under it, explanatory content.
 */
package fleet.authentication

import androidx.compose.runtime.noriaCollectAsState
import fleet.common.region.getRegionSettings
import fleet.common.settings.SettingsLocation
import fleet.dock.connectors.region.Regions
import fleet.frontend.layout.WindowEntity
import fleet.frontend.settings.CustomSettingsProperty
import fleet.frontend.settings.SettingsGroups
import fleet.frontend.settings.SettingsRegistrar
import fleet.frontend.ui.layout.window.localWindowEntity
import fleet.kernel.plugins.PluginScope
import fleet.plugins.misc.frontend.settings.dropDownListWithCustomMapping

/**
 * The plugin scope supplies the coroutine context for reading region settings and is handed on to
 * the change handler.
 */
class UserAccountSettingsRegistration(
  private val pluginScope : PluginScope
) : (SettingsRegistrar) -> Unit {

  override fun invoke(settings: SettingsRegistrar) {
    settings.customSettingProperty(
      group = SettingsGroups.accountAndRegion,
      property = CustomSettingsProperty(
        name = SettingsGroups.accountAndRegion.presentableName,
        matchingLocations = setOf(SettingsLocation.LOCAL),
      ) { _, textMatcher, _ ->
        val regionSettings = getRegionSettings(pluginScope.coroutineContext)
        // The id is collected as state, so this content picks up a changed selection.
        val selectedRegionId = regionSettings.selectedRegionId.noriaCollectAsState()
        // The label provider and the change handler both receive this same resolved region.
        val selectedRegion = Regions.fromExternalId(selectedRegionId.value)
        // Read inside the content lambda, so the handler gets the window that is showing these
        // settings.
        val windowEntity: WindowEntity = localWindowEntity.current

        dropDownListWithCustomMapping(
          name = "Region",
          matcher = textMatcher,
          // every known region, shown by its display name
          options = Regions.all.associateWith { it.displayName },
          enabled = { true },
          labelProvider = RegionStateProvider(selectedRegion),
          onChange = RegionSelectionHandler(selectedRegion, pluginScope, windowEntity)
        )
        // The explanation and its Learn more link stand under the dropdown.
        RegionSettingsContent()
      }
    )
  }
}
