package fleet.authentication

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.common.ProgressProvider
import fleet.common.license.ProductLicense
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer

/**
 * The signed-in JetBrains Account user; logInJbaAndInitUser keeps at most one.
 */
data class JbaUser(override val eid: EID) : Entity {
  val name: String by nameAttr
  val email: String by emailAttr
  val userId: String by userIdAttr
  val jwtToken: String by jwtTokenAttr
  val licenses: Set<ProductLicense> by licensesAttr
  val licenseUpdateTime: Long by licenseUpdateTimeAttr

  companion object : EntityType<JbaUser>(JbaUser::class, ::JbaUser) {
    val nameAttr = requiredValue("name", String.serializer())
    val emailAttr = requiredValue("email", String.serializer())
    val userIdAttr = requiredValue("userId", String.serializer())
    val jwtTokenAttr = requiredValue("jwtToken", String.serializer())
    val licensesAttr = requiredTransient<Set<ProductLicense>>("licenses")
    val licenseUpdateTimeAttr = requiredValue("licenseUpdateTime", Long.serializer())
  }
}

/**
 * The single status entity: deleting the user drops it from userAttr, which signs the status out.
 */
data class JbaAuthenticationStatusEntity(override val eid: EID) : Entity {
  val user: JbaUser? by userAttr
  val logInProgress: ProgressProvider? by logInProgressAttr

  val status: JbaAuthenticationStatus
    get() = user?.let { JbaAuthenticationStatus.Authenticated(it) }
            ?: logInProgress?.let { JbaAuthenticationStatus.LogInInProgress(it) }
            ?: JbaAuthenticationStatus.SignedOut

  companion object : EntityType<JbaAuthenticationStatusEntity>(JbaAuthenticationStatusEntity::class, ::JbaAuthenticationStatusEntity) {
    val userAttr = optionalTransient<JbaUser>("user")
    val logInProgressAttr = optionalTransient<ProgressProvider>("logInProgress")
  }
}

sealed interface JbaAuthenticationStatus {
  data class Authenticated(val user: JbaUser) : JbaAuthenticationStatus
  data class LogInInProgress(val progressProvider: ProgressProvider) : JbaAuthenticationStatus
  data object SignedOut : JbaAuthenticationStatus
}

/**
 * What is kept in local storage of the last signed-in user, so a later start can restore them.
 */
@Serializable
data class SignedJbaUserData(val name: String, val email: String)
