/*
 * Lays out the password dialog: header, optional text, a column of fields and a row of buttons,
 * with 8, 16 and 16 dp gaps between them. A state cell created here holds the focus key. Its
 * initial value comes from the login input, which may be null, and from the dialog data. The
 * column's focus binding reads and writes that cell, and the fields receive it too. The same input
 * cells go to both the fields and the buttons, so both see one value.
 */
package fleet.authentication

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.foundation.focusBinding
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.frontend.layout.DialogEntity
import fleet.kernel.plugins.PluginScope
import noria.StateCell
import noria.model.components.TextInputData
import noria.state

/**
 * The dialog's content: header, optional text, the fields (focus bound to the state cell the
 * field handlers set) and the button row.
 */
internal class PasswordDialogContent(
  private val dialogData: PasswordDialogDataEntity,
  private val loginInput: StateCell<TextInputData>?,
  private val passwordInput: StateCell<TextInputData>,
  private val pluginScope: PluginScope,
  private val dialog: DialogEntity<PasswordDialogDataEntity>,
) : (ColumnScope) -> Unit {
  override fun invoke(scope: ColumnScope) {
    UiText(dialogData.header, style = TextStyleKeys.header2)
    // The 8 dp gap is drawn only together with the text, so a dialog with a header alone has just
    // the 16 dp gap before the fields.
    dialogData.text?.let { text ->
      Spacer(Modifier.height(8.dp))
      UiText(text)
    }
    Spacer(Modifier.height(16.dp))
    val state = state(PasswordDialogInitialFocusKey(loginInput, dialogData))
    Column(
      modifier = Modifier.focusBinding(PasswordDialogFocusKeyReader(state),
                                       PasswordDialogFocusKeyWriter(state)),
      content = PasswordDialogFields(loginInput, passwordInput, state, pluginScope, dialogData, dialog),
    )
    Spacer(Modifier.height(16.dp))
    // Buttons are spaced 12 dp apart and aligned to the end of the row.
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp, alignment = Alignment.End),
        content = PasswordDialogButtons(pluginScope, dialogData, dialog, passwordInput, loginInput))
  }
}
