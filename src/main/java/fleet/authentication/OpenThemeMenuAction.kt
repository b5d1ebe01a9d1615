/*
 * Opens the theme panel by performing the ShowGotoThemePanel action in the caller's action
 * context.
 */
package fleet.authentication

import noria.model.ActionContext
import noria.model.FleetActionIds
import noria.model.performAction

internal object OpenThemeMenuAction : (ActionContext) -> Unit {
  override fun invoke(ctx: ActionContext) {
    performAction(ctx, FleetActionIds.ShowGotoThemePanel.id)
  }
}
