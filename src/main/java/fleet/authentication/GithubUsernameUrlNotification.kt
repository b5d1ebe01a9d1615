/*
 * Builds, inside the given change scope, an informational notification in the common category
 * saying that a GitHub URL with a username in it is not yet supported as a remote.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.ChangeScope
import fleet.frontend.notifications.NotificationEntity
import fleet.frontend.notifications.NotificationIcon
import fleet.frontend.notifications.commonCategory
import fleet.frontend.notifications.createSimpleNotificationWithText

internal object GithubUsernameUrlNotification : (ChangeScope) -> NotificationEntity {
  override fun invoke(change: ChangeScope): NotificationEntity {
    // The object holds no state, so each call's result depends only on the change scope it
    // receives.
    return createSimpleNotificationWithText(change,
                                            commonCategory,
                                            "Remote not supported",
                                            NotificationIcon.info,
                                            "GitHub URL with username in it is not supported yet")
  }
}
