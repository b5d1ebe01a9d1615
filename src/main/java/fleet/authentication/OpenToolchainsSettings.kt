/*
 * Suspending callback that navigates the settings view to the toolchains group at project level.
 * It keeps the action context it was built with and reads the window from it only when invoked, so
 * the view opens in that window. The coroutine scope argument is not used.
 */
package fleet.authentication

import fleet.common.settings.SettingsLocation
import fleet.frontend.actions.getWindowEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.navigation.SettingsNavigationTarget
import fleet.frontend.navigation.navigate
import fleet.frontend.navigation.settingsViewType
import fleet.frontend.settings.SettingsGroups
import kotlinx.coroutines.CoroutineScope
import noria.model.ActionContext

internal class OpenToolchainsSettings(
  private val ctx: ActionContext,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    navigate(
      type = settingsViewType,
      navigationTarget = SettingsNavigationTarget.LocationAndGroup(
        group = SettingsGroups.TOOLCHAINS,
        location = SettingsLocation.PROJECT,
      ),
      opts = ShowOpts(windowEntity = ctx.getWindowEntity()),
    )
  }
}
