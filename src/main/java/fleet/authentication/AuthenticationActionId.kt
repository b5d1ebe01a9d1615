package fleet.authentication

import noria.model.ActionId

/**
 * Action IDs related to various authentication scenarios.
 */
object AuthenticationActionId {
  /**
   * These ID strings identify the actions, so renaming one breaks lookups by that ID.
   */
  val JBALogIn = ActionId("log-in-to-JBA")
  val JBAManageLicenses = ActionId("manage-licenses")
}
