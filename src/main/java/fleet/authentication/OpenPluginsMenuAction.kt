/*
 * Opens the plugins view by performing the Plugins action in the caller's action context.
 */
package fleet.authentication

import noria.model.ActionContext
import noria.model.FleetActionIds
import noria.model.performAction

internal object OpenPluginsMenuAction : (ActionContext) -> Unit {
  override fun invoke(ctx: ActionContext) {
    performAction(ctx, FleetActionIds.Plugins.id)
  }
}
