/*
 * Supplies GithubTokenDialogDataEntity as the one entity type returned by getEntityTypes;
 * GitServiceUser is not listed here.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

internal object GithubTokenDialogEntityTypeProvider : EntityTypeProvider {
  override fun getEntityTypes(): List<EntityType<*>> {
      return listOf(GithubTokenDialogDataEntity)
  }
}
