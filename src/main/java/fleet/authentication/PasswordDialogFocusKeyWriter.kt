/*
 * Replaces the focus-key state cell's value with the new key and ignores the closure context.
 */
package fleet.authentication

import noria.ClosureContext
import noria.StateCell

class PasswordDialogFocusKeyWriter(private val state: StateCell<Any?>) : (ClosureContext, Any?) -> Unit {
  override fun invoke(context: ClosureContext, newFocusKey: Any?) {
    state.update { newFocusKey }
  }
}
