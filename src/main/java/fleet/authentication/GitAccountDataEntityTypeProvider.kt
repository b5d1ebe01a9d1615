/*
 * Registers the GitServiceUser and GitAccountManager entity types through the EntityTypeProvider
 * interface.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object GitAccountDataEntityTypeProvider : EntityTypeProvider {

  override fun getEntityTypes(): List<EntityType<*>> {
    return listOf(
      GitServiceUser,
      GitAccountManager
    )
  }
}
