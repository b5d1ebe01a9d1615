/*
 * Registers JbaUser and JbaAuthenticationStatusEntity as the entity types this module provides to
 * the database.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object JbaAuthenticationEntityTypeProvider : EntityTypeProvider {
  override fun getEntityTypes(): List<EntityType<*>> {
    return listOf(JbaUser, JbaAuthenticationStatusEntity)
  }
}
