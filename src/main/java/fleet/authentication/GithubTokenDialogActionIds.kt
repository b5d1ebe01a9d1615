/*
 * Each constant wraps its raw string id into an ActionId.
 */
package fleet.authentication

import noria.model.ActionId

internal enum class GithubTokenDialogActionIds(rawId: String) {
  Close("github-token-dialog/close")
  ;

  val id = ActionId(rawId)
}
