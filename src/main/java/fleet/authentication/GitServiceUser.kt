/*
 * Database entity that links a git username to a service hostname, typed through a
 * DurableEntityType companion whose private attribute declarations are exposed by read-only
 * getters and bound to mutable delegated properties.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Indexing
import fleet.kernel.DurableEntityType
import kotlinx.serialization.builtins.serializer

data class GitServiceUser(override val eid: EID) : Entity {
  companion object : DurableEntityType<GitServiceUser>(GitServiceUser::class, ::GitServiceUser) {
    private val GitUsernameAttr = requiredValue("gitUsername", String.serializer())

    val gitUsernameAttr
      get() = GitUsernameAttr

    /**
     * The only attribute here declared with Indexing.UNIQUE; the username attribute carries no
     * indexing option.
     */
    private val ServiceHostnameAttr = requiredValue("serviceHostname", String.serializer(), Indexing.UNIQUE)

    val serviceHostnameAttr
      get() = ServiceHostnameAttr
  }

  var gitUsername: String by GitUsernameAttr
  var serviceHostname: String by ServiceHostnameAttr
}
