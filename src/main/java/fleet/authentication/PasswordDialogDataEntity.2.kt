package fleet.authentication

import com.jetbrains.rhizomedb.ChangeScope
import fleet.compose.foundation.layout.DialogFocusPolicy
import fleet.frontend.layout.CloseOn
import fleet.frontend.layout.DialogKey
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.layout
import fleet.frontend.layout.showDialog
import fleet.util.EnumSet
import org.jetbrains.annotations.Nls

/**
 * Shared key that ties the dialog to PasswordDialogDataEntity, so showDialog can find its data
 * entity.
 */
val PasswordDialogKey = DialogKey<PasswordDialogDataEntity>("password-dialog")

fun ChangeScope.showPasswordDialog(
  window: WindowEntity,
  @Nls(capitalization = Nls.Capitalization.Title) header: String,
  login: String?,
  text: String?,
  credentialsCallback: CredentialsCallback,
  allowEmptyPassword: Boolean = true,
) {
  // The entity holds the dialog's state; the credentials callback stored here is what
  // sendCredentials and cancel later invoke.
  val passwordDialog = new(PasswordDialogDataEntity) {
    this[PasswordDialogDataEntity.HeaderAttr] = header
    this[PasswordDialogDataEntity.TextAttr] = text
    this[PasswordDialogDataEntity.LoginAttr] = login
    this[PasswordDialogDataEntity.CredentialsCallbackAttr] = credentialsCallback
    this[PasswordDialogDataEntity.AllowEmptyPasswordAttr] = allowEmptyPassword
  }
  // Modal dialog that is never closed implicitly
  showDialog(
    windowLayout = window.layout(),
    key = PasswordDialogKey,
    dataEntity = passwordDialog,
    EnumSet.noneOf<CloseOn>(),
    DialogFocusPolicy.MODAL,
  )
}

/**
 * Forwards the entered login and passphrase to the stored callback; the login may be null.
 */
suspend fun PasswordDialogDataEntity.sendCredentials(login: String?, passphrase: String) {
  credentialsCallback.onCredentials(username = login, password = passphrase)
}

/**
 * Tells the stored callback the dialog was dismissed without credentials.
 */
suspend fun PasswordDialogDataEntity.cancel() {
  credentialsCallback.onCancel()
}
