/*
 * Shows a password dialog in the given window for an SSH password prompt, naming the keychain
 * entry's account and handing the callback to the dialog.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.ChangeScope

import fleet.dock.api.KeychainKey
import fleet.frontend.layout.WindowEntity

/**
 * Implements the function type, so an instance can be passed wherever such a block is expected.
 */
internal class ShowSshPasswordDialog(
  private val window: WindowEntity?,
  private val keychainEntry: KeychainKey
) : (ChangeScope, CredentialsCallback) -> Unit {
  override fun invoke(scope: ChangeScope, passwordCallback: CredentialsCallback) {
    // Requires a window: a null window throws IllegalArgumentException before any dialog opens.
    scope.showPasswordDialog(
      requireNotNull(window),
      "Password Required",
      login = null,
      text = "Password for `${keychainEntry.account}`",
      credentialsCallback = passwordCallback,
    )
  }
}
