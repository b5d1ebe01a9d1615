/*
 * Draws one error line: an error icon followed by the message text, inside the row the caller
 * provides.
 */
package fleet.authentication

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.UiText
import fleet.frontend.icons.IconKeys

internal class GithubTokenErrorRow(val errorMessage: String) : @Composable (RowScope) -> Unit {
  @Composable
  override fun invoke(rowScope: RowScope) {
    Icon(IconKeys.error)
    UiText(errorMessage)
  }
}
