/*
 * Submits the password dialog for a given login: it reads the password without tracking it,
 * updates the state cell when the password is blank, and otherwise sends login and password in a
 * saga on the plugin scope, then deletes the dialog.
 */
package fleet.authentication

import fleet.frontend.layout.DialogEntity
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga

import noria.StateCell
import noria.model.components.TextInputData
import noria.readNonReactive
import noria.ui.events.HandlerScope

internal class PasswordDialogLoginCommitHandler(
  private val passwordInput: StateCell<TextInputData>,
  private val state: StateCell<Any?>,
  private val pluginScope: PluginScope,
  private val dialogData: PasswordDialogDataEntity,
  private val dialog: DialogEntity<PasswordDialogDataEntity>
) : (HandlerScope, String) -> Unit {
  override fun invoke(textInputModel: HandlerScope, login: String) {
    val password = passwordInput.readNonReactive().content

    if (password.isBlank()) {
      // blank password: switch the dialog state instead of submitting
      state.update { 2 }
    }
    else {
      // Deletion follows sendCredentials in order, so if sending throws, the dialog is not
      // deleted.
      pluginScope.saga {
        dialogData.sendCredentials(login, password)
        change { dialog.delete() }
      }
    }
  }
}
