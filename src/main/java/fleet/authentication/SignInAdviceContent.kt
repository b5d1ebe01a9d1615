/*
 * Renders a login prompt into a column: a header, a subtitle and a full-width button, separated by
 * fixed 8 dp and 14 dp spacers. The caller owns the popup state cell and shares it with this
 * content. Clicking the button first sets that cell to false, which closes the popup, and then
 * dispatches the JetBrains Account login action.
 */
package fleet.authentication

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.theme.components.Button
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme

import noria.StateCell
import noria.memo
import noria.model.performAction

// Popup content asking the user to log in; the button closes the popup and starts the login action.
internal class SignInAdviceContent(private val popupState: StateCell<Boolean>) : (ColumnScope) -> Unit {
  override fun invoke(column: ColumnScope) {
    // Running the body with the column as receiver lets the layout calls below resolve in its
    // scope.
    with(column) {
      UiText("Log in to JetBrains Account", color = theme.get(ThemeKeys.textPrimary), textStyle = TextStyleKeys.header3SemiBold)
      Spacer(Modifier.height(8.dp))
      UiText("To get access to JetBrains AI", textStyle = TextStyleKeys.medium)
      Spacer(Modifier.height(14.dp))
      Button(
        modifier = Modifier.fillMaxWidth(),
        text = "Log In…",
        style = memo(SignInButtonStyle),
        onClick = {
          popupState.update { false }
          performAction(actionContext, AuthenticationActionId.JBALogIn)
        })
    }
  }
}
