/*
 * Builds the password dialog's button row as a function over RowScope: Cancel goes to
 * PasswordDialogCancelHandler, and Log In starts a saga on the plugin scope that sends the typed
 * credentials and then deletes the dialog entity.
 */
package fleet.authentication

import androidx.compose.foundation.layout.RowScope
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.PrimaryButton
import fleet.frontend.layout.DialogEntity
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.StateCell
import noria.model.components.TextInputData
import noria.readNonReactive

class PasswordDialogButtons(
  private val pluginScope: PluginScope,
  private val dialogData: PasswordDialogDataEntity,
  private val dialog: DialogEntity<PasswordDialogDataEntity>,
  private val passwordInput: StateCell<TextInputData>,
  private val loginInput: StateCell<TextInputData>?,
) : (RowScope) -> Unit {
  override fun invoke(row: RowScope) {
    row.apply {
      Button(
        text = "Cancel",
        onPress = PasswordDialogCancelHandler(pluginScope, dialogData, dialog)
      )
      PrimaryButton(
        text = "Log In",
        enabled = dialogData.allowEmptyPassword || read(passwordInput).content.isNotEmpty(),
        onPress = {
          // Sends the entered credentials, then closes the dialog.
          pluginScope.saga {
            // Login is null when no login cell was given, and both values are read once, when the
            // button is pressed.
            dialogData.sendCredentials(
              login = loginInput?.let { readNonReactive(it).content },
              passphrase = readNonReactive(passwordInput).content)
            // Runs only after sendCredentials returns.
            change {
              delete(dialog)
            }
          }
        }
      )
    }
  }
}
