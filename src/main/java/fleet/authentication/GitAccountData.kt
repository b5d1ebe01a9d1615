/*
 * Keeps one Git username per service hostname as a database entity, plus a map from hostname to
 * every Git user seen for that host. The map is stored on the GitAccountManager entity and
 * mirrored as JSON in global local storage. upsertUser and removeUser update the entity and the
 * map inside one change block, then rewrite the whole map to storage. loadKnownGitUsers reads that
 * JSON back when the manager is first created.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.entity
import fleet.dock.api.LocalStorage
import fleet.dock.api.LocalStorageKey
import fleet.dock.api.getString
import fleet.dock.api.putString
import fleet.frontend.core.frontendDbStorageKey
import fleet.kernel.Durable
import fleet.kernel.change
import kotlin.coroutines.coroutineContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

const val GITHUB_HOSTNAME = "github.com"

/**
 * The same key is used by both load and store, so they read and write one global entry.
 */
private val localStorageKey = LocalStorageKey("git.known_users", "0")

/**
 * Has the same shape as GlobalUsersAttr, so the stored JSON round-trips into the attribute.
 */
private val serializer = MapSerializer(String.serializer(), ListSerializer(GitKnownUser.serializer()))

/**
 * Looks up the GitServiceUser whose hostname equals serviceName, and returns null when there is
 * none.
 */
fun GitAccountManager.getLocalServiceUser(serviceName: String): GitKnownUser? =
  entity(GitServiceUser.serviceHostnameAttr, serviceName)?.let {
    GitKnownUser(
      username = it.gitUsername,
      serviceName = it.serviceHostname
    )
  }

/**
 * A host with no entry yields an empty list rather than null.
 */
fun GitAccountManager.getGlobalServiceUsers(serviceName: String): List<GitKnownUser> = globalUsers.getOrElse(serviceName) { emptyList() }

suspend fun GitAccountManager.upsertUser(serviceName: String, username: String): GitKnownUser? {
  val knownUser = GitKnownUser(
    username = username,
    serviceName = serviceName
  )

  change {
    // There is at most one GitServiceUser per hostname: it is created when missing, otherwise its
    // username is overwritten.
    if (entity(GitServiceUser.serviceHostnameAttr, serviceName) == null) {
      GitServiceUser.new {
        it[GitServiceUser.gitUsernameAttr] = username
        it[GitServiceUser.serviceHostnameAttr] = serviceName
        it[Durable.StorageKeyAttr] = frontendDbStorageKey
      }
    }
    else {
      entity(GitServiceUser.serviceHostnameAttr, serviceName)?.apply {
        set(GitServiceUser.gitUsernameAttr, username)
      }
    }

    with(this@upsertUser) {
      // The global list only grows, and duplicate names are skipped, so upserting "alice" twice
      // for github.com leaves one entry.
      val users = globalUsers[serviceName]
      if (users == null) {
        set(GitAccountManager.GlobalUsersAttr, globalUsers + (serviceName to listOf(knownUser)))
      }
      else {
        if (!users.any { it.username == username }) {
          set(GitAccountManager.GlobalUsersAttr, globalUsers + (serviceName to (users + listOf(knownUser))))
        }
      }
    }
  }
  // This runs after change, so globalUsers holds the committed map.
  storeKnownGitUsers(globalUsers)
  return knownUser
}

suspend fun GitAccountManager.removeUser(serviceName: String): GitKnownUser? {
  val removed = change {
    // With no local user for the host, nothing changes and null is returned, but storage is still
    // rewritten.
    return@change entity(GitServiceUser.serviceHostnameAttr, serviceName)?.let { knownUser ->
      with(this@removeUser) {
        globalUsers[serviceName]?.let {
          // Every entry with the local user's name is dropped; the host key stays, possibly with
          // an empty list.
          val filtered = it.filter { user -> user.username != knownUser.gitUsername }
          set(GitAccountManager.GlobalUsersAttr, globalUsers + (serviceName to filtered))
        }
      }
      // The fields are copied before the entity is deleted.
      val copy = GitKnownUser(username = knownUser.gitUsername, serviceName = knownUser.serviceHostname)
      knownUser.delete()
      return@let copy
    }
  }
  storeKnownGitUsers(globalUsers)
  return removed
}

// Known users are persisted in the global local storage so they survive across sessions.
internal suspend fun loadKnownGitUsers(): Map<String, List<GitKnownUser>>? {
  // This yields null when the context has no LocalStorage or the key holds no value.
  return coroutineContext[LocalStorage]?.global?.getString(localStorageKey)?.let {
    Json.decodeFromString<Map<String, List<GitKnownUser>>>(it)
  }
}

private suspend fun storeKnownGitUsers(users: Map<String, List<GitKnownUser>>) {
  // This does nothing when the coroutine context carries no LocalStorage.
  coroutineContext[LocalStorage]?.global?.putString(localStorageKey, Json.encodeToString(serializer, users))
}
