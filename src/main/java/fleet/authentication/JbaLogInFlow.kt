/*
 * Runs one JetBrains Account login when invoked with a coroutine scope. It first cancels the
 * progresses of any login still running, then opens a new progress and records it on the status
 * entity. Next it runs the OAuth login under a five-minute timeout. Error results and thrown
 * failures are logged and shown as error notifications; on success, licenses are reported.
 * Finally, a saga clears the recorded progress only if it still belongs to this run.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.takeIfExists
import fleet.common.oauth.OAuthResult
import fleet.common.withProgress
import fleet.frontend.notifications.createErrorNotification
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.util.async.catching
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout
import noria.windowManagement.api.Window
import noria.windowManagement.api.WindowManager

internal class JbaLogInFlow(
  private val status: JbaAuthenticationStatus,
  private val pluginScope: PluginScope,
  private val authenticationStatusEntity: JbaAuthenticationStatusEntity,
  private val windowManager: WindowManager,
  private val window: Window,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Cancel the progresses of a login that is still running before starting a new one
    if (status is JbaAuthenticationStatus.LogInInProgress) {
      val provider = status.progressProvider
      provider.progresses.orEmpty().forEach { progress ->
        provider.cancelProgress(progress.id)
      }
    }
    withProgress("Logging in to JetBrains Account…") { newProgressProvider ->
      try {
        val result = catching {
          // Storing this run's provider on the entity lets the finally block later check, by
          // entity id, whether it is still the current one.
          change(RecordLogInProgress(authenticationStatusEntity, newProgressProvider))
          // If five minutes pass, withTimeout throws instead of returning an OAuthResult.
          when (val result = withTimeout(5.minutes, RunJbaLogIn(windowManager, window))) {
            is OAuthResult.Error -> {
              pluginLogger.error { "Unable to log in to JetBrains Account ${result.error.code}\n${result.error.description}" }
              change(ShowLogInErrorNotification(result))
            }
            is OAuthResult.Success -> {
              LicenseReports.reportLicenses(JbaUser.single())
              pluginLogger.trace { "Logged in to JetBrains Account successfully" }
            }
          }
        }
        result.onFailure { throwable ->
          pluginLogger.error(throwable) { "Unable to log in to JetBrains Account" }
          change {
            createErrorNotification(
              throwable.message ?: "",
              "Unable to log in to JetBrains Account"
            )
          }
        }
      }
      finally {
        pluginScope.saga {
          change {
            val auth = authenticationStatusEntity.takeIfExists()
            val progressProvider = auth?.logInProgress
            // A newer login may have replaced the provider since; comparing eids keeps that newer
            // progress in place instead of clearing it.
            if (auth != null && progressProvider != null && progressProvider.eid == newProgressProvider.eid) {
              set(auth, JbaAuthenticationStatusEntity.logInProgressAttr, null)
            }
          }
        }
      }
    }
  }
}
