// Stand-in for the host's sign-in service: it records the page it would open in the browser and
// signs in the account the host was given, answering with an unsigned id token.
package fleet.frontend.auth

import fleet.common.oauth.OAuthError
import fleet.common.oauth.OAuthIdToken
import fleet.common.oauth.OAuthResult
import fleet.common.oauth.OAuthServer
import fleet.common.oauth.OAuthToken
import fleet.common.oauth.encodeOauthIdToken
import java.net.URLEncoder
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import noria.windowManagement.api.WindowManager

/** The account a person would sign in with in the browser; null when nobody signs in. */
class SignInAccount(val name: String, val email: String) : CoroutineContext.Element {
  override val key get() = Key

  companion object Key : CoroutineContext.Key<SignInAccount>
}

suspend fun signIntoOAuth(server: OAuthServer, scopes: List<String>, redirectPath: String,
                          windowManager: WindowManager, windowId: Long): OAuthResult {
  val jba = server as OAuthServer.JBA
  fun encode(text: String) = URLEncoder.encode(text, Charsets.UTF_8)
  windowManager.openUrl(windowId, "${jba.url}/oauth2/auth?client_id=${encode(jba.clientId)}" +
                                  "&scope=${encode(scopes.joinToString(" "))}&redirect_uri=${encode(redirectPath)}")
  val account = coroutineContext[SignInAccount]
                ?: return OAuthResult.Error(OAuthError("access_denied", "nobody signed in to ${jba.url}"))
  val userId = "user-" + account.email.hashCode().toUInt().toString(16)
  return OAuthResult.Success(OAuthToken(encodeOauthIdToken(OAuthIdToken(userId, account.name, account.email))))
}
