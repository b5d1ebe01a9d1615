/*
 * Builds the GitHub token sign-in dialog: a header, a server field prefilled with GITHUB_HOSTNAME,
 * a token field, an optional error row and a button row. renderGithubTokenDialog owns the token
 * state and the focus requester, wraps everything in a top dialog with a Cancel-shortcut close
 * action and default focus on the token field, and passes these into githubTokenDialogColumn. The
 * column creates the server state itself and hands token, server, dialogData, pluginScope and
 * dialog to both the commit handler and the buttons. The error row is driven by
 * dialogData.errorMessage, so showing or hiding it only requires changing that entity.
 */
package fleet.authentication

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import fleet.compose.foundation.contextActions
import fleet.compose.foundation.defaultFocusOnEnter
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.layout.topDialog
import fleet.frontend.LocalPluginScope
import fleet.frontend.layout.DialogEntity
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.StateCell
import noria.model.CommonTrigger
import noria.model.buildAction
import noria.model.components.TextInputData
import noria.state
import noria.ui.components.TextInput
import noria.ui.components.createTextInputData
import noria.ui.components.textInputModel

/**
 * Passed to state as a factory rather than as a value, so each call produces a fresh, empty,
 * single-line TextInputData.
 */
private val githubTokenInitialValue = {
  createTextInputData("", singleLine = true)
}

/**
 * Returns the content lambda instead of drawing directly, so the caller can pass it as the inner
 * Column's content. tokenInputFocusRequester must be the same instance the caller gives to
 * defaultFocusOnEnter; otherwise the token field would not get initial focus.
 */
internal fun githubTokenDialogColumn(
  token: StateCell<TextInputData>,
  dialogData: GithubTokenDialogDataEntity,
  pluginScope: PluginScope,
  dialog: DialogEntity<GithubTokenDialogDataEntity>,
  tokenInputFocusRequester: FocusRequester,
): ColumnScope.() -> Unit = {
  UiText("Log In to GitHub", style = TextStyleKeys.header2)
  Spacer(Modifier.height(16.dp))

  UiText("Server")
  Spacer(Modifier.height(4.dp))
  val server = state { createTextInputData(GITHUB_HOSTNAME) }
  TextInput(textInputModel(server))
  Spacer(Modifier.height(16.dp))

  Row(horizontalArrangement = Arrangement.SpaceBetween, content = GithubTokenLabelRow(server))
  Spacer(Modifier.height(4.dp))
  // Committing the token (Enter) validates it against the server's API.
  TextInput(
    textInputModel(token, onCommit = GithubTokenCommitHandler(dialogData, pluginScope, dialog, server)),
    Modifier.focusRequester(tokenInputFocusRequester),
  )
  Spacer(Modifier.height(16.dp))
  val tokenError = dialogData.errorMessage
  if (tokenError != null) {
    // Shown only while the dialog entity carries a message. The spacer below is inside the same
    // branch, so the 16dp gap disappears together with the row.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), content = GithubTokenErrorRow(tokenError))
    Spacer(Modifier.height(16.dp))
  }
  Row(
    horizontalArrangement = Arrangement.spacedBy(12.dp, alignment = Alignment.End),
    content = GithubTokenDialogButtons(pluginScope, dialog, dialogData, token, server),
  )
}

/**
 * Entry point that renders one dialog entity. Each dialog reads its data from dialog.userEntity,
 * and the close action and all child handlers share that same entity.
 */
@Composable
fun NoriaContext.renderGithubTokenDialog(dialog: DialogEntity<GithubTokenDialogDataEntity>) {
  val dialogData = dialog.userEntity
  val pluginScope = LocalPluginScope.current
  // The token state lives here, not in githubTokenDialogColumn, so the same cell can be passed
  // down to both the text input and the buttons.
  val token = state(githubTokenInitialValue)
  // remember keeps a single FocusRequester across recompositions. A new instance on each pass
  // would break the link between defaultFocusOnEnter and the token field's focusRequester
  // modifier.
  val tokenInputFocusRequester = remember { FocusRequester() }

  // Cancel shortcut: cancels the pending token request, then removes the dialog entity
  Column(Modifier.contextActions(buildAction(GithubTokenDialogActionIds.Close.id, "Close Dialog") {
    shortcut(CommonTrigger.Cancel)
    // Both steps run in sequence inside one launched coroutine, so the dialog entity is deleted
    // only after cancel(dialogData) returns.
    callback { coroutineScope.launch { cancel(dialogData); change { delete(dialog) } } }
  }).topDialog().defaultFocusOnEnter(tokenInputFocusRequester).fillMaxWidth().padding(12.dp),
         Arrangement.Top, Alignment.Start, true) {
    // Adds a second 12dp padding inside the outer one, which places the content 24dp from the
    // dialog edge on every side.
    Column(Modifier.fillMaxWidth().padding(12.dp),
           Arrangement.Top, Alignment.Start, true,
           githubTokenDialogColumn(token, dialogData, pluginScope, dialog, tokenInputFocusRequester))
  }
}
