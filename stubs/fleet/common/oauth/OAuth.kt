// Stand-in for the host's OAuth types; the id token is an unsigned JWT (header.payload.).
package fleet.common.oauth

import java.util.Base64
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

sealed interface OAuthServer {
  data class JBA(val url: String, val clientId: String) : OAuthServer
}

data class OAuthError(val code: String, val description: String)

@Serializable
data class OAuthIdToken(val sub: String, val name: String, val email: String) {
  val userId get() = sub
  val fullName get() = name
}

class OAuthToken(val idToken: String?) {
  val idTokenDeserialized: OAuthIdToken? get() = deserializeOauthIdToken(idToken)
}

sealed interface OAuthResult {
  class Success(val token: OAuthToken) : OAuthResult
  class Error(val error: OAuthError) : OAuthResult
}

private val json = Json { ignoreUnknownKeys = true }

fun deserializeOauthIdToken(idToken: String?): OAuthIdToken? = runCatching {
  json.decodeFromString<OAuthIdToken>(String(Base64.getUrlDecoder().decode(idToken!!.split('.')[1])))
}.getOrNull()

fun encodeOauthIdToken(token: OAuthIdToken): String {
  fun part(text: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(text.toByteArray())
  return part("""{"alg":"none"}""") + "." + part(json.encodeToString(OAuthIdToken.serializer(), token)) + "."
}
