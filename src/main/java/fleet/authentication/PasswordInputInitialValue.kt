package fleet.authentication

import noria.model.components.TextInputData
import noria.ui.components.createTextInputData

/**
 * Initial value of the password field: empty and single-line.
 */
internal object PasswordInputInitialValue : () -> TextInputData {
  /**
   * Starts empty, so committing it at once is refused unless allowEmptyPassword is set.
   */
  override fun invoke(): TextInputData = createTextInputData("", singleLine = true)
}
