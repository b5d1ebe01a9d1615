/*
 * Entity holding GitHub token dialog state: a required credentials callback, an optional error
 * message and a validation-in-progress flag, each declared privately on a plain EntityType
 * companion, exposed through public getters and read via delegated read-only properties.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import kotlinx.serialization.builtins.serializer

data class GithubTokenDialogDataEntity(override val eid: EID) : Entity {
  companion object : EntityType<GithubTokenDialogDataEntity>(GithubTokenDialogDataEntity::class, ::GithubTokenDialogDataEntity) {
    /**
     * Declared with requiredTransient and no serializer, unlike the other two attributes, which
     * pass String or Boolean serializers.
     */
    private val CredentialsCallbackAttr = requiredTransient<CredentialsCallback>("credentialsCallback")
    val credentialsCallbackAttr
      get() = CredentialsCallbackAttr

    /**
     * Optional, so errorMessage reads null when no value is set.
     */
    private val ErrorMessageAttr = optionalValue("errorMessage", String.serializer())
    val errorMessageAttr
      get() = ErrorMessageAttr


    private val ValidationInProgressAttr = requiredValue("validationInProgress", Boolean.serializer())
    val validationInProgressAttr
      get() = ValidationInProgressAttr
  }

  val credentialsCallback: CredentialsCallback by CredentialsCallbackAttr
  val errorMessage: String? by ErrorMessageAttr
  val validationInProgress: Boolean by ValidationInProgressAttr
}
