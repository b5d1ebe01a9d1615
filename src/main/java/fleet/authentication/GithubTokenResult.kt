/*
 * Represents a GitHub token check as either a login and token, or a status code and message.
 */
package fleet.authentication

internal sealed class GithubTokenResult {
  data class Success(val login: String, val token: String) : GithubTokenResult()
  data class Failure(val statusCode: Int, val errorMessage: String) : GithubTokenResult()
}
