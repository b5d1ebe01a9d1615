package fleet.authentication

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.frontend.layout.DialogEntity
import fleet.kernel.plugins.PluginScope

import noria.StateCell
import noria.model.components.TextInputData
import noria.state
import noria.ui.components.TextInput
import noria.ui.components.createTextInputData
import noria.ui.components.textInputModel

/**
 * A lambda, so each call builds a fresh, empty, single-line input.
 */
private val githubTokenInitialValue = {
  createTextInputData("", singleLine = true)
}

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
  val server = state { createTextInputData("github.com") }
  TextInput(textInputModel(server))
  Spacer(Modifier.height(16.dp))

  Row(horizontalArrangement = Arrangement.SpaceBetween) {
    UiText("Personal Access Token", modifier = Modifier.padding(bottom = 2.dp))
  }
  Spacer(Modifier.height(4.dp))
  TextInput(
    textInputModel(
      token,
      onModelChange = { data, model ->
        model.setData(data).also {
          // Input containing any whitespace is ignored: the previous error state stays and no
          // check starts.
          if (!data.value.any { it.isWhitespace() }) {
            dialogData.github.tokenActivity.setErrorState(null)
            // Only input matching checkAccessRegex starts a token check. Other input only clears
            // the error.
            if (checkAccessRegex.matches(data.value)) {
              dialog.ranges.tokenChange.gotoNonEmpty()
              (dialogData.github.tokenActivity.begin(JbaRef(dialogData.user.id),
                server.value)).join(
                object : CancellationObserver<TokenActivityHash, TokenActivityError> {
                  // A failure becomes the dialog's error state. isException separates a thrown
                  // TokenActivityException from other errors.
                  override fun onError(error: TokenActivityError, cause: Throwable?): Any {
                    dialogData.github.tokenActivity.setErrorState(
                      TokenInputErrorEntity(
                        message = error.message,
                        isException = error is TokenActivityException,
                      )
                    )
                    return super.onError(error, cause)
                  }

                  // A successful check approves the dialog without the user pressing Log In.
                  override fun onSuccess(target: TokenActivityHash): Any {
                    dialog.approve()
                    return super.onSuccess(target)
                  }
                },
                Pipe(pluginScope)().child()
              )
            }
          }
        }
      }
    ),
    Modifier.focusRequester(tokenInputFocusRequester),
  )
  Spacer(Modifier.height(16.dp))
  val tokenError = dialogData.errorMessage
  if (tokenError != null) {
    // This row appears only while an error message exists. Its trailing spacer belongs to this
    // block, so no extra gap appears otherwise.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
      UiNotification(
        text = tokenError,
        icon = UiIcons.ExclamationMark,
        color = noria.AppTheme.inst.colors.error,
        condensed = true,
        fullWidth = true)
    }
    Spacer(Modifier.height(16.dp))
  }
  Row(
    horizontalArrangement = Arrangement.spacedBy(12.dp, alignment = Alignment.End),
  ) {
    TextButton({
      dialog.drop()
    }, modifier = Modifier.uid("github-token-dialog-cancel")) { UiText("Cancel") }
    // Approves straight away, without waiting for any token check to finish.
    SameSizeTextButton(Modifier.uid("github-token-dialog-confirm"), onClick = { dialog.approve() }) {
      UiText("Log In")
      UiIcon(UiIcons.ArrowForward.external, modifier = Modifier.size(20.dp))
    }
  }
}
