/*
 * Keeps JetBrains Account sign-in state in the entity database and in local persistence.
 * logInJbaAndInitUser runs OAuth through logInJBA and decodes the id token. It then fetches AI Pro
 * licences, replaces any existing JbaUser, links the new user from the single status entity, and
 * saves the name and email to global local storage and the raw token to the keychain under the
 * email. tryToRecoverJbaUserFromStorage follows that path in reverse and clears both stores when
 * the token is missing or unparsable. logOutJBA clears both stores and deletes the user. The
 * licence helpers wrap the licence client, logging failed entries and skipping them.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.exists
import fleet.common.ProgressProvider
import fleet.common.license.AgreementResult
import fleet.common.license.FleetLicenseKind
import fleet.common.license.LicenseError
import fleet.common.license.LicenseResult
import fleet.common.license.LicensesResult
import fleet.common.license.ObtainAgreementRequest
import fleet.common.license.ProductLicense
import fleet.common.license.getLicenseClient
import fleet.common.oauth.OAuthResult
import fleet.common.oauth.OAuthServer
import fleet.common.oauth.deserializeOauthIdToken
import fleet.common.region.getRegionSettings
import fleet.dock.api.KeychainApi
import fleet.dock.api.KeychainKey
import fleet.dock.api.LocalStorage
import fleet.dock.api.LocalStorageKey
import fleet.dock.connectors.localStorage.JsonKey
import fleet.dock.connectors.localStorage.getJsonOrNull
import fleet.dock.connectors.localStorage.putJson
import fleet.dock.connectors.region.Regions
import fleet.dock.connectors.region.requireRegionUrlMapper
import fleet.frontend.auth.signIntoOAuth
import fleet.kernel.change
import fleet.kernel.withEntities
import fleet.preferences.fleetProperty
import fleet.util.logging.KLogger
import fleet.util.logging.logger
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import noria.windowManagement.api.WindowManager

/**
 * The signed-in JetBrains Account user; logInJbaAndInitUser keeps at most one.
 */
data class JbaUser(override val eid: EID) : Entity {
  val name: String by nameAttr
  val email: String by emailAttr
  val userId: String by userIdAttr
  val jwtToken: String by jwtTokenAttr
  val licenses: Set<ProductLicense> by licensesAttr
  /**
   * Epoch milliseconds from System.currentTimeMillis, taken just after the licences were fetched.
   */
  val licenseUpdateTime: Long by licenseUpdateTimeAttr

  companion object : EntityType<JbaUser>(JbaUser::class, ::JbaUser) {
    val nameAttr = requiredValue("name", String.serializer())
    val emailAttr = requiredValue("email", String.serializer())
    val userIdAttr = requiredValue("userId", String.serializer())
    val jwtTokenAttr = requiredValue("jwtToken", String.serializer())
    /**
     * Unlike the other attributes, this one carries no serializer. Every path in this document
     * that creates a JbaUser fetches licences first.
     */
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

  /**
   * The checks run in priority order: a linked user wins over a login in progress, which wins over
   * SignedOut. For example, if both user and logInProgress are set, the result is Authenticated.
   */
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

private val logger: KLogger by lazy { logger<JbaUser>() }

/**
 * Only creates the entity. Linking it to JbaAuthenticationStatusEntity.userAttr is up to the
 * caller, as logInJbaAndInitUser does.
 */
fun ChangeScope.JbaUser(
  name: String,
  email: String,
  userId: String,
  jwtToken: String,
  licenses: Set<ProductLicense>,
  licenseUpdateTime: Long
): JbaUser =
  new(JbaUser) { attr ->
    attr[JbaUser.nameAttr] = name
    attr[JbaUser.emailAttr] = email
    attr[JbaUser.userIdAttr] = userId
    attr[JbaUser.jwtTokenAttr] = jwtToken
    attr[JbaUser.licensesAttr] = licenses
    attr[JbaUser.licenseUpdateTimeAttr] = licenseUpdateTime
  }

/**
 * Relies on exactly one status entity existing in the database.
 */
fun jbaAuthenticationStatus(): JbaAuthenticationStatus = JbaAuthenticationStatusEntity.single().status

/**
 * The network fetch happens before the change block. Because the fetch suspends, the user may have
 * been deleted by logOutJBA in the meantime. The exists() check skips the write in that case
 * instead of touching a removed entity.
 */
suspend fun JbaUser.refreshLicenses(dropCaches: Boolean = false) {
  val licenses = fetchLicenses(userId, dropCaches)
  val updateTime = System.currentTimeMillis()
  change {
    if (exists()) {
      set(this@refreshLicenses, JbaUser.licensesAttr, licenses)
      set(this@refreshLicenses, JbaUser.licenseUpdateTimeAttr, updateTime)
    }
  }
}

/**
 * Clears the persisted data first and deletes the entity last. Because the status entity's user
 * attribute points at this entity, deleting it switches the status to a later branch.
 */
suspend fun logOutJBA(
  user: JbaUser
) {
  // user.email is read inside withEntities, before the delete below removes the entity.
  withEntities(user) {
    // If LocalStorage or KeychainApi is missing from the coroutine context, that cleanup step is
    // silently skipped.
    currentCoroutineContext()[LocalStorage]?.global?.apply {
      remove(LastSignedJbaUserStorageKey.localStorageKey)
    }
    currentCoroutineContext()[KeychainApi]?.apply {
      setPassword(JBATokenKey(user.email), "") // empty password - to reset existing, if any
    }
  }
  change {
    delete(user)
  }
}

/**
 * Returns the OAuth result unchanged, even when the id token could not be parsed and no user was
 * created. A Success result therefore does not by itself guarantee the status is Authenticated.
 */
suspend fun logInJbaAndInitUser(
  windowManager: WindowManager, windowId: Long,
): OAuthResult {
  val res = logInJBA(windowManager, windowId)
  if (res is OAuthResult.Success) {
    logger.trace { "Successfully signed in JBA" }
    val oAuthToken = res.token
    val idToken = oAuthToken.idTokenDeserialized
    if (idToken != null) {
      logger.trace { "Parsed token successfully, creating JbaUserEntity" }
      val userData = SignedJbaUserData(idToken.fullName, idToken.email)

      // The raw idToken is parsed a second time to get userId, which the already-deserialized form
      // above is not used for.
      val token = deserializeOauthIdToken(oAuthToken.idToken)!!
      val userId = token.userId
      // Licences are fetched before the change block, so the transaction only performs the writes.
      val licenses = fetchLicenses(userId, false)
      val updateTime = System.currentTimeMillis()
      change {
        // Deleting any existing user first keeps at most one JbaUser in the database.
        JbaUser.singleOrNull()?.let { delete(it) }
        val jbaUser = JbaUser(
          userData.name,
          userData.email,
          userId,
          oAuthToken.idToken!!,
          licenses,
          updateTime,
        )
        set(JbaAuthenticationStatusEntity.single(), JbaAuthenticationStatusEntity.userAttr, jbaUser)
      }

      // Written only after the database change, so the keychain token and the saved email always
      // refer to the same user.
      coroutineContext[LocalStorage]?.global?.let { global ->
        global.putJson(LastSignedJbaUserStorageKey, userData)
      }
      coroutineContext[KeychainApi]?.apply {
        setPassword(JBATokenKey(userData.email), oAuthToken.idToken!!)
      }
      logger.trace { "Set JbaToken in keychain" }
    }
    else {
      logger.trace { "Failed to parse token" }
    }
  }
  return res
}

/**
 * Requests only the JetBrainsAiPro product code. With dropCaches, the client's cached entry for
 * that code and user is evicted first, so a fresh answer is fetched. Errors never throw here;
 * toLicenses turns them into an empty set.
 */
private suspend fun fetchLicenses(
  userId: String,
  dropCaches: Boolean,
): Set<ProductLicense> {
  val client = getLicenseClient(coroutineContext)
  if (dropCaches) {
    client.evictLicense(FleetLicenseKind.JetBrainsAiPro.productCode, userId)
  }
  return client.obtainLicenses(FleetLicenseKind.JetBrainsAiPro.productCode, userId).toLicenses()
}

/**
 * Evicts the cached trial answer, requests a trial, and maps the result. After a successful
 * request, the user's licences are refetched with the cache dropped, so the new trial appears in
 * user.licenses. Only TrialRejected keeps its reason; every other error is wrapped in Other.
 */
suspend fun obtainTrialLicenses(user: JbaUser, license: FleetLicenseKind): TrialLicenseRequestResult {
  val client = getLicenseClient(coroutineContext)
  client.evictTrialLicense(license.productCode, user.userId)
  val licensesResult = client.obtainTrialLicense(license.productCode, user.userId)
  val result = when (licensesResult) {
    is LicensesResult.Licenses -> {
      licensesResult.toTrialLicenseRequestResult()
    }
    is LicensesResult.Error -> when (val error = licensesResult.error) {
      is LicenseError.TrialRejected -> {
        TrialLicenseRequestResult.Error.TrialRejected(error.reason)
      }
      else -> {
        TrialLicenseRequestResult.Error.Other(licensesResult.error)
      }
    }
  }
  if (result is TrialLicenseRequestResult.Licenses) {
    user.refreshLicenses(dropCaches = true)
  }
  return result
}

suspend fun obtainAgreement(
  user: JbaUser,
  productCode: String,
  fileName: String,
  existingVersion: String,
  consentOptions: String?,
): AgreementResult {
  val client = getLicenseClient(coroutineContext)
  // Forwards the request with the user's userId; the fourth request argument is always null here.
  return client.obtainAgreement(ObtainAgreementRequest(productCode, fileName, existingVersion, null, user.userId, consentOptions))
}

/**
 * Always returns Licenses, even when every entry failed. Failed entries are logged and left out,
 * so in that case the set is empty.
 */
private fun LicensesResult.Licenses.toTrialLicenseRequestResult(): TrialLicenseRequestResult {
  val products = buildSet<ProductLicense> {
    for (result in licenses) {
      when (result) {
        is LicenseResult.Error -> {
          logger.error(result.error.asThrowable()) { "Failed to fetch trial license: " + result }
        }
        is LicenseResult.License -> {
          this += result.licenses
        }
      }
    }
  }
  return TrialLicenseRequestResult.Licenses(products)
}

/**
 * Per-entry failures are dropped and the remaining sets are merged. For example, an error entry
 * plus an entry with {A, B} gives {A, B}. A whole-request error is logged and yields an empty set.
 */
private fun LicensesResult.toLicenses(): Set<ProductLicense> {
  return when (this) {
    is LicensesResult.Licenses -> {
      licenses.mapNotNull {
        when (it) {
          is LicenseResult.Error -> {
            logger.error(it.error.asThrowable()) { "ignoring asset of '$request' license that failed to be processed: " + it.error }
            null
          }
          is LicenseResult.License -> {
            it.licenses
          }
        }
      }.flatten().toSet()
    }
    is LicensesResult.Error -> {
      logger.error(error.asThrowable()) { "Failed to fetch '$request' license: " + this.error }
      emptySet()
    }
  }
}

private suspend fun logInJBA(windowManager: WindowManager, windowId: Long): OAuthResult {
  val urlMapper = requireRegionUrlMapper()
  val selectedRegion = getRegionSettings(coroutineContext).selectedRegionId.value
  val standardRegion = Regions.fromExternalId(selectedRegion)
  // The fleet.jba.oauth.url property overrides the default. Without it, the China region selects
  // its own host and every other region uses the global one.
  val authUrl = fleetProperty("fleet.jba.oauth.url")
                ?: if (standardRegion == Regions.china)
                  "https://oauth.account.jetbrains.com.cn"
                else
                  "https://oauth.account.jetbrains.com"

  // The region URL mapper is applied to both the override and the defaults.
  val oauthUrl = urlMapper(authUrl)
  val clientId = fleetProperty("fleet.jba.oauth.clientId", "fleet")!!
  val scopes = listOf("offline_access", "openid", "r_ide_auth")

  val server = OAuthServer.JBA(
    oauthUrl,
    clientId,
  )
  return signIntoOAuth(server, scopes, "space/auth", windowManager, windowId)
}

/**
 * Returns null without changing anything if storage, the keychain, or a saved user is unavailable.
 * Returns null after clearing the saved data if the token is missing or invalid.
 */
suspend fun tryToRecoverJbaUserFromStorage(): JbaUser? {
  val global = coroutineContext[LocalStorage]?.global ?: return null
  val keyChain = coroutineContext[KeychainApi] ?: return null
  val lastUsedUserData = global.getJsonOrNull(LastSignedJbaUserStorageKey) ?: return null
  // A keychain failure is treated the same as a missing token, because getOrNull turns it into
  // null.
  val storedRawToken = keyChain.getPassword(JBATokenKey(lastUsedUserData.email)).getOrNull()

  if (storedRawToken == null) {
    logger.trace { "No JWT token found for user: ${lastUsedUserData.email}" }
    global.remove(LastSignedJbaUserStorageKey.localStorageKey)
    return null
  }

  val parsedJwtToken = deserializeOauthIdToken(storedRawToken)
  if (parsedJwtToken == null) {
    logger.trace { "Unable to parse JWT token for user: ${lastUsedUserData.email}" }
    // Both the saved user and the keychain entry are cleared, so the next start does not retry the
    // same bad token.
    global.remove(LastSignedJbaUserStorageKey.localStorageKey)
    // empty password - to reset existing, if any
    keyChain.setPassword(JBATokenKey(lastUsedUserData.email), "")
    return null
  }

  val userId = parsedJwtToken.userId
  // Caches are dropped here so that a restored session starts with current licences.
  val fetchedLicensesData: Set<ProductLicense> = fetchLicenses(userId, dropCaches = true)
  val licenseUpdateTime = System.currentTimeMillis()
  logger.trace { "Successfully recovered JBA user: ${lastUsedUserData.email}" }
  // Returns the newly created user. Linking it to the status entity is left to the caller.
  return change {
    JbaUser(
      lastUsedUserData.name,
      lastUsedUserData.email,
      parsedJwtToken.userId,
      jwtToken = storedRawToken,
      fetchedLicensesData,
      licenseUpdateTime
    )
  }
}

/**
 * The key is versioned "0" and stores the name and email as JSON.
 */
val LastSignedJbaUserStorageKey: JsonKey<SignedJbaUserData> =
  JsonKey(LocalStorageKey("LastSignedJbaUserStorageKey", "0"), SignedJbaUserData.serializer())

/**
 * The email is the account part of the key, so each email has its own keychain slot.
 */
fun JBATokenKey(email: String): KeychainKey = KeychainKey("JBA Token", email)
