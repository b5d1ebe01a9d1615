/*
 * Builds keychain keys: each pairs a descriptive service name with the keyfile, connection string
 * or username as the account.
 */
package fleet.authentication

import fleet.dock.api.KeychainApi
import fleet.dock.api.KeychainKey

fun SshPassphraseKey(keyfile: String) = KeychainKey("Fleet SSH Passphrase for $keyfile", keyfile)

fun SshPasswordKey(connectionString: String) = KeychainKey("Fleet SSH Password for $connectionString", connectionString)

fun HttpsPasswordKey(connectionString: String, username: String): KeychainKey {
  // Only a connection string exactly equal to GITHUB_HOSTNAME gets the GitHub service name, which
  // keeps its password apart from other hosts.
  val serviceName = when {
    connectionString == GITHUB_HOSTNAME -> "Fleet GitHub Integration for $connectionString"
    else -> "Fleet Password for $connectionString"
  }
  return KeychainKey(serviceName, username)
}

internal suspend inline fun KeychainApi.removePassword(keychainKey: KeychainKey) {
  this.setPassword(keychainKey, "")
}
