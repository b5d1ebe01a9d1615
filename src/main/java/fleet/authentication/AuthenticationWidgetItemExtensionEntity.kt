/*
 * Defines a database entity for an item shown in the authentication widget, exposing a name, an
 * optional themed icon and a trigger through attribute delegates declared on its companion type.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import kotlinx.serialization.builtins.serializer
import noria.model.ThemeKey
import noria.model.Trigger

data class AuthenticationWidgetItemExtensionEntity(override val eid: Int) : Entity {
  val name: String by NameAttr
  val icon: ThemeKey<String>? by IconAttr
  val trigger: Trigger by TriggerAttr

  companion object : EntityType<AuthenticationWidgetItemExtensionEntity>(
    AuthenticationWidgetItemExtensionEntity::class,
    ::AuthenticationWidgetItemExtensionEntity,
  ) {
    val NameAttr = requiredValue("name", String.serializer())
    /**
     * Only the name is given a serializer; the icon and trigger are declared transient.
     */
    val IconAttr = optionalTransient<ThemeKey<String>>("icon")
    val TriggerAttr = requiredTransient<Trigger>("trigger")
  }
}
