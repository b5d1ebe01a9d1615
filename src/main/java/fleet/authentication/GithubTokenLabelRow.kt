/*
 * Draws the token label and a Generate link to the token creation page of the server typed in the
 * server field. The cell is read with read, not readNonReactive, and GithubTokenDialogTest checks
 * that the link follows a typed local host and port.
 */
package fleet.authentication

import androidx.compose.foundation.layout.RowScope

import fleet.compose.theme.components.UiText

import noria.StateCell
import noria.model.components.TextInputData
import noria.ui.text.WebLink

internal class GithubTokenLabelRow(private val server: StateCell<TextInputData>) : (RowScope) -> Unit {
  override fun invoke(rowScope: RowScope) {
    with(rowScope) {
      UiText("Token")
      WebLink("https://${read(server).content}/settings/tokens/new?description=Fleet%20GitHub%20Integration&scopes=repo%2Cgist%2Cread%3Aorg%2Cworkflow",
              "Generate")
    }
  }
}
