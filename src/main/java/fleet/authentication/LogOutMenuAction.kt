/*
 * Logs the given user out after confirmation in an alert dialog on the given window. The dialog is
 * shown and its result awaited inside a saga on the plugin scope.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.exists
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.showAlertDialog
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.model.ActionContext
import noria.ui.core.AlertDialogAction
import noria.ui.core.AlertDialogActionType

internal class LogOutMenuAction(
  private val pluginScope: PluginScope,
  private val window: WindowEntity,
  private val user: JbaUser,
) : (ActionContext) -> Unit {
  override fun invoke(context: ActionContext) {
    pluginScope.saga {
      // Any result other than Confirm, such as Cancel, leaves the user signed in.
      val logOutActionResult = showAlertDialog(
        title = "Confirm Logout",
        description = "Are you sure you want to log out?",
        window = window,
        actions =
          arrayOf(
            AlertDialogAction.Confirm("Log Out"),
            AlertDialogAction.Cancel(),
          ),
      )
      // The user may have been removed while the dialog was open.
      if (logOutActionResult.type == AlertDialogActionType.Confirm && user.exists())
        logOutJBA(user)
    }
  }
}
