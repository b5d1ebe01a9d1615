/*
 * Builds an informational notification in the common category saying the account was updated
 * because a password was requested for a different username than the stored one, and that the
 * stored user is being removed.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.ChangeScope
import fleet.frontend.notifications.NotificationEntity
import fleet.frontend.notifications.NotificationIcon
import fleet.frontend.notifications.commonCategory
import fleet.frontend.notifications.createSimpleNotificationWithText

internal object StoredUserReplacedNotification : (ChangeScope) -> NotificationEntity {
  /**
   * This code only creates and returns the notification; it changes no stored credentials itself.
   */
  override fun invoke(change: ChangeScope): NotificationEntity {
    return createSimpleNotificationWithText(change,
                                            commonCategory,
                                            "Account updated",
                                            NotificationIcon.info,
                                            "Password requested to another username that is stored, removing stored user.")
  }
}
