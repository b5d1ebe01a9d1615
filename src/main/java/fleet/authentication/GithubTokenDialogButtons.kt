/*
 * Draws the GitHub token dialog's Cancel and Log In buttons. Cancel runs a saga bound to the
 * dialog: it tells the callback about the cancel, then deletes the dialog. Log In reads the token
 * and server from their state cells without subscribing. It runs the same validateGithubToken that
 * the token field's commit handler runs, and it is disabled while validation is in progress.
 */
package fleet.authentication

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import fleet.compose.theme.components.Button
import fleet.compose.theme.components.PrimaryButton
import fleet.frontend.layout.DialogEntity
import fleet.kernel.change
import fleet.kernel.saga
import fleet.kernel.plugins.PluginScope
import fleet.net.HttpClientApi

import noria.StateCell
import noria.model.components.TextInputData
import noria.readNonReactive

internal class GithubTokenDialogButtons(val pluginScope: PluginScope, val dialog: DialogEntity<GithubTokenDialogDataEntity>, val dialogData: GithubTokenDialogDataEntity, val token: StateCell<TextInputData>, val server: StateCell<TextInputData>) : @Composable (RowScope) -> Unit {
  @Composable
  override fun invoke(rowScope: RowScope) {
    Button(
      text = "Cancel",
      commit = {
        pluginScope.saga(dialog) {
          // The callback is told first; GithubTokenDialogTest expects the process to exit non-zero
          // and no account to be stored.
          cancel(dialogData)
          change {
            delete(dialog)
          }
        }
      },
    )
    PrimaryButton(
      text = "Log In",
      enabled = !dialogData.validationInProgress,
      commit = {
        pluginScope.saga(dialogData) {
          val httpClient = checkNotNull(checkNotNull(coroutineContext[HttpClientApi]) { "must have an HttpClientApi in coroutine context" }.httpClient()) {
            "must have an HttpClientApi in coroutine context"
          }

          val token = token.readNonReactive().content
          val server = server.readNonReactive().content
          validateGithubToken(dialog = dialog, httpClient = httpClient, token = token, githubHost = server)
        }
      },
    )
  }
}
