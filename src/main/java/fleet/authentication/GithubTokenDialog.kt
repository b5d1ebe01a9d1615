/*
 * Shows a modal dialog that asks for a GitHub server and token, and checks the token against that
 * server's user API. showGithubTokenDialog creates the dialog data with the caller's callback and
 * no validation running. validateGithubToken marks validation in progress and calls
 * requestGithubUser. On success it passes the login and token to the callback and deletes the
 * dialog; otherwise it stores the error message on the dialog data. cancel only notifies the
 * callback, so its callers delete the dialog themselves.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.compose.foundation.layout.DialogFocusPolicy
import fleet.frontend.layout.DialogEntity
import fleet.frontend.layout.DialogKey
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.layout
import fleet.frontend.layout.showDialog
import fleet.kernel.change
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Key under which the dialog view is registered and shown; AuthenticationPlugin maps it to
 * renderGithubTokenDialog.
 */
val GithubTokenDialogKey = DialogKey<GithubTokenDialogDataEntity>("github-token-dialog")

/**
 * Asks for a GitHub server and token; a valid token reaches [callback] as (login, token).
 */
fun showGithubTokenDialog(change: ChangeScope, window: WindowEntity, callback: CredentialsCallback) {
  val dialogData = change.new(GithubTokenDialogDataEntity) {
    it[GithubTokenDialogDataEntity.credentialsCallbackAttr] = callback
    // Starts false, so the Log In button is enabled and field commits are accepted.
    it[GithubTokenDialogDataEntity.validationInProgressAttr] = false
  }
  change.showDialog(window.layout(), GithubTokenDialogKey, dialogData, focusPolicy = DialogFocusPolicy.MODAL)
}

suspend fun cancel(dialogData: GithubTokenDialogDataEntity) {
  dialogData.credentialsCallback.onCancel()
}

/**
 * Asks the user API of [githubHost] who owns [token]: on success the dialog's callback gets the
 * login and the token and the dialog closes; otherwise the dialog shows the error.
 */
internal suspend fun validateGithubToken(dialog: DialogEntity<GithubTokenDialogDataEntity>, httpClient: HttpClient,
                                         token: String, githubHost: String) {
  val dialogData = dialog.userEntity
  // The previous error is cleared in the same change that raises the flag, so an old message never
  // sits next to a new attempt.
  change {
    set(dialogData, GithubTokenDialogDataEntity.validationInProgressAttr, true)
    set(dialogData, GithubTokenDialogDataEntity.errorMessageAttr, null)
  }
  // The finally block lowers the flag even when the request throws or the coroutine is cancelled;
  // it checks exists() because the dialog data may have been deleted in the meantime.
  val result = try {
    requestGithubUser(httpClient, token, githubHost)
  }
  finally {
    change { if (dialogData.exists()) set(dialogData, GithubTokenDialogDataEntity.validationInProgressAttr, false) }
  }
  when (result) {
    is GithubTokenResult.Success -> {
      // The callback runs before the dialog is deleted.
      dialogData.credentialsCallback.onCredentials(result.login, result.token)
      change { if (dialog.exists()) delete(dialog) }
    }
    is GithubTokenResult.Failure -> change {
      // A failure only fills the error message and leaves the dialog open for another try, showing
      // for example the server's "Bad credentials" in GithubTokenDialogTest.
      if (dialogData.exists()) set(dialogData, GithubTokenDialogDataEntity.errorMessageAttr, result.errorMessage)
    }
  }
}

/**
 * Only a status 200 answer whose JSON object has a login field counts as success.
 */
private suspend fun requestGithubUser(httpClient: HttpClient, token: String, githubHost: String): GithubTokenResult {
  // GITHUB_HOSTNAME is mapped to its separate API host; any other host is asked at /api/v3/user on
  // that host itself, for example a local host and port in tests.
  val url = if (githubHost == GITHUB_HOSTNAME) "https://api.github.com/user" else "https://$githubHost/api/v3/user"
  val response = try {
    val request = HttpRequest.newBuilder(URI(url)).header("Authorization", "token $token").GET().build()
    withContext(Dispatchers.IO) { httpClient.send(request, HttpResponse.BodyHandlers.ofString()) }
  }
  catch (e: Exception) {
    return GithubTokenResult.Failure(0, "Cannot reach $githubHost: ${e.message ?: e}")
  }
  // A body that is not JSON, or not a JSON object, gives null instead of throwing, so only the
  // status code decides the message.
  val body = runCatching { Json.parseToJsonElement(response.body()).jsonObject }.getOrNull()
  val login = body?.get("login")?.jsonPrimitive?.content
  return if (response.statusCode() == 200 && login != null) GithubTokenResult.Success(login, token)
  else GithubTokenResult.Failure(response.statusCode(), body?.get("message")?.jsonPrimitive?.content ?: "GitHub answered ${response.statusCode()}")
}
