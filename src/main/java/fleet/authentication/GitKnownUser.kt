/*
 * Serializable record pairing a git username with a service name.
 */
package fleet.authentication

import kotlinx.serialization.Serializable

@Serializable
data class GitKnownUser(val username: String, val serviceName: String)
