package fleet.authentication

import com.jetbrains.rhizomedb.ChangeScope
import fleet.common.ProgressProvider

/**
 * Records the progress of the running login on the status entity, so a later login can cancel it.
 */
internal class RecordLogInProgress(
  private val authenticationStatusEntity: JbaAuthenticationStatusEntity,
  private val progressProvider: ProgressProvider,
) : (ChangeScope) -> Unit {
  override fun invoke(change: ChangeScope) {
    // Overwrites any progress stored earlier, so only the latest login's progress stays reachable
    // for cancellation.
    change.set(authenticationStatusEntity, JbaAuthenticationStatusEntity.logInProgressAttr, progressProvider)
  }
}
