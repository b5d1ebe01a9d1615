/*
 * Registers PasswordDialogDataEntity as the only entity type this provider supplies to the
 * database.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object PasswordDialogDataEntityEntityTypeProvider : EntityTypeProvider {
  override fun getEntityTypes(): List<EntityType<*>> = listOf(PasswordDialogDataEntity)
}
