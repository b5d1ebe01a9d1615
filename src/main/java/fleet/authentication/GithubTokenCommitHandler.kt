/*
 * Handles a commit of the GitHub token dialog's token field, where the committed text is the
 * token. The server is read from the server field's state cell without subscribing. Validation
 * runs in a saga bound to the dialog data. A commit is ignored while validationInProgress is set,
 * which validateGithubToken raises before its request and lowers after it.
 */
package fleet.authentication

import fleet.frontend.layout.DialogEntity
import fleet.kernel.saga
import fleet.kernel.plugins.PluginScope
import fleet.net.HttpClientApi

import noria.StateCell
import noria.model.components.TextInputData
import noria.readNonReactive
import noria.ui.events.HandlerScope

internal class GithubTokenCommitHandler(
  val dialogData: GithubTokenDialogDataEntity,
  val pluginScope: PluginScope,
  val dialog: DialogEntity<GithubTokenDialogDataEntity>,
  val server: StateCell<TextInputData>,
) : (HandlerScope, String) -> Unit {
  override fun invoke(scope: HandlerScope, token: String) {
    if (!dialogData.validationInProgress) {
      pluginScope.saga(dialogData, name = "GitHub token validation") {
        val httpClient = checkNotNull(checkNotNull(coroutineContext[HttpClientApi]) { "must have an HttpClientApi in coroutine context" }.httpClient()) {
          "must have an HttpClientApi in coroutine context"
        }

        // Read when validation starts, so the host is whatever the server field holds at that
        // moment.
        val server = server.readNonReactive().content
        validateGithubToken(dialog = dialog, httpClient = httpClient, token = token, githubHost = server)
      }
    }
  }
}
