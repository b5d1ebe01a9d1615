/*
 * Returns false on every call, for use as the initial value of a boolean state.
 */
package fleet.authentication

internal object ProfilePopupInitialState : () -> Boolean {
  override fun invoke(): Boolean {
    return false
  }
}
