// Stand-in for the host's notifications: entities the host shows in the window.
package fleet.frontend.notifications

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import kotlinx.serialization.builtins.serializer

enum class NotificationIcon { info, error }

class NotificationCategory(val id: String)

val commonCategory = NotificationCategory("common")

data class NotificationEntity(override val eid: EID) : Entity {
  val title: String by TitleAttr
  val text: String by TextAttr
  val icon: NotificationIcon by IconAttr

  companion object : EntityType<NotificationEntity>(NotificationEntity::class, ::NotificationEntity) {
    val TitleAttr = requiredValue("title", String.serializer())
    val TextAttr = requiredValue("text", String.serializer())
    val IconAttr = requiredTransient<NotificationIcon>("icon")
    val CategoryAttr = requiredTransient<NotificationCategory>("category")
  }
}

fun createSimpleNotificationWithText(change: ChangeScope, category: NotificationCategory, title: String,
                                     icon: NotificationIcon, text: String): NotificationEntity =
  change.new(NotificationEntity) {
    it[NotificationEntity.TitleAttr] = title
    it[NotificationEntity.TextAttr] = text
    it[NotificationEntity.IconAttr] = icon
    it[NotificationEntity.CategoryAttr] = category
  }

fun ChangeScope.createErrorNotification(text: String, title: String): NotificationEntity =
  createSimpleNotificationWithText(this, commonCategory, title, NotificationIcon.error, text)
