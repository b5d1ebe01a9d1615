package fleet.authentication

import noria.StateCell
import noria.model.components.TextInputData

/**
 * Initializer for the focus state cell in the dialog content; key 1 is the login group and key 2
 * is the password field.
 */
class PasswordDialogInitialFocusKey(
  private val loginInput: StateCell<TextInputData>?,
  private val dialogData: PasswordDialogDataEntity,
) : () -> Any? {
  // Initial focus key: 1 while a login input is shown and no login is set yet, otherwise 2.
  override fun invoke(): Any? = when {
    // Assumes login is non-null whenever a login input exists; a null login throws here.
    loginInput != null && dialogData.login!!.isEmpty() -> 1
    else -> 2
  }
}
