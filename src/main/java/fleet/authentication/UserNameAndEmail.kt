/*
 * Renders a user's name above their email inside a column. The name uses the primary header style,
 * and the email uses smaller tertiary text, with a 4 dp gap between them.
 */
package fleet.authentication

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme

/**
 * As a function of ColumnScope, an instance can be passed wherever column content is expected,
 * just like SignInAdviceContent.
 */
internal class UserNameAndEmail(private val name: String, private val email: String) : (ColumnScope) -> Unit {
  override fun invoke(column: ColumnScope) {
    with(column) {
      UiText(name, color = theme.get(ThemeKeys.textPrimary), textStyle = TextStyleKeys.header3SemiBold)
      Spacer(Modifier.height(4.dp))
      UiText(email, color = theme.get(ThemeKeys.textTertiary), textStyle = TextStyleKeys.small)
    }
  }
}
