/*
 * A database entity holds the hostname-to-users map. instance() returns the first existing
 * manager, or creates one seeded from local storage.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.kernel.change
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

data class GitAccountManager(override val eid: Int) : Entity {
  companion object : EntityType<GitAccountManager>(GitAccountManager::class, ::GitAccountManager) {
    val GlobalUsersAttr = requiredValue("globalUsers", MapSerializer(String.serializer(), ListSerializer(GitKnownUser.serializer())))

    // Creates the manager entity, seeded with the users persisted in local storage.
    private suspend fun initialize(): GitAccountManager {
      // Missing storage falls back to an empty map, so the required attribute always gets a value.
      val globalUsers = loadKnownGitUsers() ?: mutableMapOf()
      return change {
        new {
          it[GitAccountManager.GlobalUsersAttr] = globalUsers
        }
      }
    }

    suspend fun instance(): GitAccountManager = all().firstOrNull() ?: initialize()
  }

  val globalUsers: Map<String, List<GitKnownUser>> by GlobalUsersAttr
}
