package fleet.authentication

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import kotlinx.serialization.builtins.serializer

data class PasswordDialogDataEntity(override val eid: Int) : Entity {
  companion object : EntityType<PasswordDialogDataEntity>(PasswordDialogDataEntity::class, ::PasswordDialogDataEntity) {
    val HeaderAttr = requiredValue("header", String.serializer())
    /**
     * Optional attributes read as null when unset; header and allowEmptyPassword must always be
     * set.
     */
    val TextAttr = optionalValue("text", String.serializer())
    val LoginAttr = optionalValue("login", String.serializer())
    /**
     * Transient: the callback is kept only in memory and has no serializer, unlike the other
     * attributes.
     */
    val CredentialsCallbackAttr = requiredTransient<CredentialsCallback>("credentialsCallback")
    val AllowEmptyPasswordAttr = requiredValue("allowEmptyPassword", Boolean.serializer())
  }

  val header by HeaderAttr
  val text by TextAttr
  val login by LoginAttr
  val credentialsCallback by CredentialsCallbackAttr
  val allowEmptyPassword by AllowEmptyPasswordAttr
}
