/*
 * Lists the password dialog's actions, each wrapping its string id as an ActionId.
 */
package fleet.authentication

import noria.model.ActionId

enum class PassDialogActionIds(id: String) {
  Close("password-dialog/close");

  val id = ActionId(id)
}
