/*
 * Keeps a password prompt's data in the rhizome database and opens the password dialog over it.
 * Within a ChangeScope, showPasswordDialog creates an entity holding the header, optional text and
 * login, the callback and the empty-password flag. It then shows that entity in the window under
 * PasswordDialogKey. Later, sendCredentials or cancel forwards the user's answer to the stored
 * CredentialsCallback.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.compose.foundation.layout.DialogFocusPolicy
import fleet.frontend.layout.CloseOn
import fleet.frontend.layout.DialogKey
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.layout
import fleet.frontend.layout.showDialog
import fleet.util.EnumSet
import kotlinx.serialization.builtins.serializer
import org.jetbrains.annotations.Nls

data class PasswordDialogDataEntity(override val eid: Int) : Entity {
  companion object : EntityType<PasswordDialogDataEntity>(PasswordDialogDataEntity::class, ::PasswordDialogDataEntity) {
    val HeaderAttr = requiredValue("header", String.serializer())
    val TextAttr = optionalValue("text", String.serializer())
    val LoginAttr = optionalValue("login", String.serializer())
    /**
     * A transient attribute, so the callback is stored without a serializer, unlike the value
     * attributes.
     */
    val CredentialsCallbackAttr = requiredTransient<CredentialsCallback>("credentialsCallback")
    /**
     * Stored per dialog; showPasswordDialog sets it to true unless the caller says otherwise.
     */
    val AllowEmptyPasswordAttr = requiredValue("allowEmptyPassword", Boolean.serializer())
  }

  val header by HeaderAttr
  val text by TextAttr
  val login by LoginAttr
  val credentialsCallback by CredentialsCallbackAttr
  val allowEmptyPassword by AllowEmptyPasswordAttr
}

/**
 * Ties the dialog to its PasswordDialogDataEntity data.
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
  // Text and login may be null because their attributes are optional. The header and the flag are
  // required.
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
 * The caller's login, not the stored one, is passed on as the username.
 */
suspend fun PasswordDialogDataEntity.sendCredentials(login: String?, passphrase: String) {
  credentialsCallback.onCredentials(username = login, password = passphrase)
}

/**
 * Tells the callback the prompt was cancelled.
 */
suspend fun PasswordDialogDataEntity.cancel() {
  credentialsCallback.onCancel()
}
