/*
 * Returns the focus-key state cell's value, read through the supplied scope.
 */
package fleet.authentication

import noria.ReadScope
import noria.StateCell

class PasswordDialogFocusKeyReader(private val state: StateCell<Any?>) : (ReadScope) -> Any? {
  override fun invoke(scope: ReadScope): Any? = scope.read(state)
}
