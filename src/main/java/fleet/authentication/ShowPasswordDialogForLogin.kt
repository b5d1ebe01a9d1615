/*
 * Opens a password dialog for a known login in a named service, sending its result to a callback
 * built from a keychain key, a send channel of strings and a send channel of process commands.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.ChangeScope
import fleet.api.ProcessCommand
import fleet.dock.api.KeychainKey
import fleet.frontend.layout.WindowEntity
import kotlinx.coroutines.channels.SendChannel

internal class ShowPasswordDialogForLogin(private val keychainEntry: KeychainKey,
                                          private val inChannel: SendChannel<String>,
                                          private val control: SendChannel<ProcessCommand>,
                                          private val window: WindowEntity,
                                          private val login: String,
                                          private val serviceName: String) : (ChangeScope) -> Unit {
  override fun invoke(change: ChangeScope) {
    // A new callback is built on each invocation, so the dialog's result is handled with this
    // keychain entry and these two channels.
    val cc = CredentialsCallbackWithEntry(keychainEntry, inChannel, control)
    // The login fills the third argument, where ShowLoginDialog passes an empty string.
    change.showPasswordDialog(window,
                       "Password for $login in $serviceName",
                       login,
                       null,
                       cc)
  }
}
