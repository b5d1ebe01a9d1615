/*
 * Opens settings by performing the OpenSettings action in the caller's action context.
 */
package fleet.authentication

import noria.model.ActionContext
import noria.model.FleetActionIds
import noria.model.performAction

internal object OpenSettingsMenuAction : (ActionContext) -> Unit {
  override fun invoke(ctx: ActionContext) {
    performAction(ctx, FleetActionIds.OpenSettings.id)
  }
}
