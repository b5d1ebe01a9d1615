/*
 * Builds the password dialog from its entity, creating input state for the login (only when one is
 * present) and for the password. It renders a focusable top-dialog column whose content is
 * PasswordDialogContent. A Close action on the Cancel trigger cancels the dialog data and then
 * deletes the dialog inside a change.
 */
package fleet.authentication

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.foundation.contextActions
import fleet.compose.theme.layout.topDialog
import fleet.frontend.layout.DialogEntity
import fleet.frontend.localPluginScope
import fleet.kernel.change

import kotlinx.coroutines.launch

import noria.NoriaContext
import noria.model.CommonTrigger
import noria.model.buildAction
import noria.state
import noria.ui.components.createTextInputData

@Composable
fun NoriaContext.passwordDialogView(dialog: DialogEntity<PasswordDialogDataEntity>) {
  val dialogData = dialog.userEntity
  val pluginScope = localPluginScope.current

  // A null login gives a null loginInput. An empty login gives an enabled field the user can fill
  // in, and a non-empty login is shown disabled.
  val loginInput = dialogData.login?.let { login ->
    state {
      createTextInputData(
        content = login,
        enabled = login.isEmpty()
      )
    }
  }
  
  val passwordInput = state(PasswordInputInitialValue)
  
  Column(modifier = Modifier
    .contextActions(
      buildAction(
        id = PassDialogActionIds.Close.id,
        displayName = "Close Dialog",
        builder = {
          shortcut(CommonTrigger.Cancel)
          callback {
            coroutineScope.launch {
              dialogData.cancel()
              change { dialog.delete() }
            }
          }
        }
      )

    )
    .topDialog()
    .fillMaxWidth()
    .padding(12.dp, 12.dp),
    focusable = true,
    content = PasswordDialogContent(dialogData, loginInput, passwordInput, pluginScope, dialog)
  )
}
