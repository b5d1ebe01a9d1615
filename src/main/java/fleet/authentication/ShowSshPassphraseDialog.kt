/*
 * Shows a "Passphrase Required" dialog naming the keychain entry's account, and hands the callback
 * to that dialog to receive the input.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.ChangeScope
import fleet.dock.api.KeychainKey
import fleet.frontend.layout.WindowEntity

internal class ShowSshPassphraseDialog(
  private val window: WindowEntity?,
  private val keychainEntry: KeychainKey
) : Function2<ChangeScope, CredentialsCallback, Unit> {

  override operator fun invoke(changeScope: ChangeScope, passwordCallback: CredentialsCallback) {
    // A missing window throws IllegalArgumentException here, before any dialog is shown.
    val window = requireNotNull(window)
    changeScope.showPasswordDialog(
      window,
      "Passphrase Required",
      null,
      "Passphrase for `${keychainEntry.account}`",
      passwordCallback,
    )
  }
}
