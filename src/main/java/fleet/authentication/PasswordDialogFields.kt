/*
 * Builds the password dialog's input fields inside a column scope: an optional login field with
 * its labels, then a password field. Committing the login field goes to a separate commit handler,
 * which is given the password cell, the shared state cell and the dialog. Committing the password
 * checks the login and password. If they pass, it sends the credentials and deletes the dialog in
 * a saga on the plugin scope.
 */
package fleet.authentication

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.foundation.focusBindingGroup
import fleet.compose.theme.components.UiText
import fleet.compose.theme.markTestSubtree
import fleet.frontend.layout.DialogEntity
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.StateCell
import noria.model.components.TextInputData
import noria.readNonReactive
import noria.ui.components.TextInput
import noria.ui.components.textInputModel

internal class PasswordDialogFields(
  private val loginInput: StateCell<TextInputData>?,
  private val passwordInput: StateCell<TextInputData>,
  private val state: StateCell<Any?>,
  private val pluginScope: PluginScope,
  private val dialogData: PasswordDialogDataEntity,
  private val dialog: DialogEntity<PasswordDialogDataEntity>,
) : Function1<ColumnScope, Unit> {
  override fun invoke(scope: ColumnScope) {
    with(scope) {
      Column(
        modifier = Modifier.focusBindingGroup(1),
        fillMaxWidth = true,
        content = {
          // The login field and its labels are only shown when a login cell is present
          if (loginInput != null) {
            UiText("Login")
            Spacer(Modifier.height(4.dp))
            TextInput(
              model = textInputModel(
                textData = loginInput,
                onCommit = PasswordDialogLoginCommitHandler(passwordInput, state, pluginScope, dialogData, dialog),
              ),
              modifier = Modifier.markTestSubtree("PasswordDialog Login"),
            )
            Spacer(Modifier.height(8.dp))
            UiText("Password")
            Spacer(Modifier.height(4.dp))
          }
        },
      )

      TextInput(
        model = textInputModel(
          textData = passwordInput,
          onCommit = { password ->
            val login: String? = loginInput?.readNonReactive()?.content
            if (login?.isEmpty() == true) {
              // An empty login blocks sending and sets the shared state to 1. For example, login
              // "" with password "x" only updates the state.
              state.update { 1 }
            }
            else if (dialogData.allowEmptyPassword || password.isNotEmpty()) {
              pluginScope.saga {
                dialogData.sendCredentials(login, password)
                // The dialog is deleted only after the credentials have been handed to the data,
                // in the same saga.
                change {
                  delete(dialog)
                }
              }
            }
          }
        ),
        modifier = Modifier.focusBindingGroup(2).markTestSubtree("PasswordDialog Password"),
      )
    }
  }
}
