/*
 * Opens the keymap panel by performing the ShowGotoKeymapPanel action in the caller's action
 * context.
 */
package fleet.authentication

import noria.model.ActionContext
import noria.model.FleetActionIds
import noria.model.performAction

internal object OpenKeymapMenuAction : (ActionContext) -> Unit {
  override fun invoke(ctx: ActionContext) {
    performAction(ctx, FleetActionIds.ShowGotoKeymapPanel.id)
  }
}
