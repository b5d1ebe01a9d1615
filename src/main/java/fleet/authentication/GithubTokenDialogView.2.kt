package fleet.authentication

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import fleet.compose.foundation.contextActions
import fleet.compose.foundation.defaultFocusOnEnter
import fleet.compose.theme.layout.topDialog
import fleet.frontend.LocalPluginScope
import fleet.frontend.layout.DialogEntity
import fleet.kernel.change

import kotlinx.coroutines.launch

import noria.NoriaContext
import noria.model.CommonTrigger
import noria.model.buildAction
import noria.state

@Composable
fun NoriaContext.renderGithubTokenDialog(dialog: DialogEntity<GithubTokenDialogDataEntity>) {
  val dialogData = dialog.userEntity
  val pluginScope = LocalPluginScope.current
  // Token text state lives here so it survives recomposition and reaches the inner closure.
  val token = state(GithubTokenDialogViewRenderGithubTokenDialogTokenClosure)
  // remember keeps one FocusRequester across recompositions, so defaultFocusOnEnter and the token
  // input target the same instance.
  val tokenInputFocusRequester = remember { FocusRequester() }

  // Cancel shortcut: cancels the pending token request, then removes the dialog entity
  Column(Modifier.contextActions(buildAction(GithubTokenDialogActionIds.Close.id, "Close Dialog") {
    shortcut(CommonTrigger.Cancel)
    // cancel and delete run in order inside one launched coroutine, so cancel still sees
    // dialogData while its dialog entity exists.
    callback { coroutineScope.launch { cancel(dialogData); change { delete(dialog) } } }
  }).topDialog().defaultFocusOnEnter(tokenInputFocusRequester).fillMaxWidth().padding(12.dp),
         Arrangement.Top, Alignment.Start, true) {
    // The inner content receives token, dialog data, scope and focus requester together, so it
    // renders and closes this dialog.
    Column(Modifier.fillMaxWidth().padding(12.dp),
           Arrangement.Top, Alignment.Start, true,
           GithubTokenDialogViewRenderGithubTokenDialogClosure2x1(token, dialogData, pluginScope, dialog, tokenInputFocusRequester))
  }
}
