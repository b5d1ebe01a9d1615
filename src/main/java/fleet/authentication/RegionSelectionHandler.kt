/*
 * Applies a region the user picks, as a suspend callback bound to the current region, plugin scope
 * and window. Picking the current region does nothing. A signed-in user who crosses region groups
 * must confirm in a dialog and is then logged out. Every other change writes the new region id to
 * the settings straight away.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.exists

import fleet.common.region.getRegionSettings
import fleet.dock.connectors.region.Region
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.showAlertDialog
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga

import noria.ui.core.AlertDialogAction
import noria.ui.core.AlertDialogActionType

internal class RegionSelectionHandler(
  private val regionState: Region,
  private val pluginScope: PluginScope,
  private val window: WindowEntity,
) : suspend (Region) -> Unit {
  override suspend fun invoke(chosen: Region) {
    if (chosen != regionState) {
      // Null unless the current authentication status is Authenticated.
      val jbaUser = (jbaAuthenticationStatus() as? JbaAuthenticationStatus.Authenticated)?.user

      // A signed-in user moving to another region group has to confirm, since they get logged out
      if (jbaUser != null && regionGroup(chosen) != regionGroup(regionState)) {
        pluginScope.saga {
          val result = showAlertDialog(
            title = "Confirm Region Switch",
            message = "Switching regions will require you to log in again.",
            window,
            AlertDialogAction.Confirm("Switch Region", true),
            AlertDialogAction.Cancel(),
          )
          // A cancel or any other non-confirm result leaves both region and session untouched.
          if (result.type != AlertDialogActionType.Confirm) return@saga
          if (jbaUser.exists()) logOutJBA(jbaUser)
          pluginScope.coroutineContext.getRegionSettings().setRegionId(chosen.externalId)
        }
      }
      else {
        pluginScope.coroutineContext.getRegionSettings().setRegionId(chosen.externalId)
      }
    }
  }
}
