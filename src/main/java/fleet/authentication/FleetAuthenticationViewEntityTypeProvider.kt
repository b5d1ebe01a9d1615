/*
 * Singleton provider that hands rhizomedb two entity types as a fixed list through
 * EntityTypeProvider.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

public object FleetAuthenticationViewEntityTypeProvider : EntityTypeProvider {
  /**
   * The expression body builds a new list on each call.
   */
  override fun getEntityTypes(): List<EntityType<*>> = listOf(
    AuthenticationWidgetItemExtensionEntity,
    FleetLicensePlaqueRenderer,
  )
}
