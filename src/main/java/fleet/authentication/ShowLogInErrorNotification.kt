package fleet.authentication

import com.jetbrains.rhizomedb.ChangeScope
import fleet.common.oauth.OAuthResult
import fleet.frontend.notifications.createErrorNotification

/**
 * Tells the user why the JetBrains Account login was refused.
 */
internal class ShowLogInErrorNotification(private val result: OAuthResult.Error) : (ChangeScope) -> Unit {
  override fun invoke(change: ChangeScope) {
    // Uses the error's description with a fixed headline; the sign-in test waits for that
    // headline.
    change.createErrorNotification(result.error.description, "Unable to log in to JetBrains Account")
  }
}
