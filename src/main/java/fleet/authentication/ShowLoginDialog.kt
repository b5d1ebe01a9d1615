/*
 * Chooses which login dialog to open for a service host: the GitHub token dialog for the GitHub
 * hostname, otherwise a generic password dialog, both reporting to the same callback.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.ChangeScope
import fleet.frontend.layout.WindowEntity

internal class ShowLoginDialog(private val serviceHostname: String,
                               private val window: WindowEntity,
                               private val cc: CredentialsCallbackExpectingUser) : (ChangeScope) -> Unit {
  override fun invoke(change: ChangeScope) {
    // This is an exact string match, so any other host string goes to the password dialog.
    if (serviceHostname == GITHUB_HOSTNAME) {
      showGithubTokenDialog(change, window, cc)
    }
    else {
      change.showPasswordDialog(window,
                         "Log In to $serviceHostname",
                         "",
                         null,
                         cc)
    }
  }
}
