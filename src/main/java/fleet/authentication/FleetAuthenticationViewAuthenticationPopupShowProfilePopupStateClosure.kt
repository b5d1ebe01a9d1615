package fleet.authentication

/**
 * Initial value for the profile popup state, so the popup always starts closed.
 */
internal object FleetAuthenticationViewAuthenticationPopupShowProfilePopupStateClosure : () -> Boolean {
  override fun invoke(): Boolean {
    return false
  }
}
