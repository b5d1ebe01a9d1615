/*
 * Tests what AuthenticationPlugin leaves behind after loading: registered entity types, the login
 * action, the licence event group, both dialog views in registration order, and an account
 * restored from storage. The second test seeds local storage and the keychain directly. A stored
 * account whose token is missing or unusable must come up signed out, and must be gone from both
 * stores afterwards.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.Store
import fleet.dock.api.KeychainApi
import fleet.dock.api.LocalStorage
import fleet.dock.connectors.fus.Fus
import fleet.dock.connectors.localStorage.putJson
import fleet.frontend.layout.DialogView
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import noria.model.Actions

class AuthenticationPluginTest {
  @Test
  fun `the start registers the plug-in's parts and restores the account signed in before`() {
    val folder = tempFolder()
    // The first host signs in and is closed; a second host on the same folder must restore that
    // account.
    startHost(folder, ada).use { it.signIn() }
    startHost(folder).use { host ->
      listOf(JbaUser, JbaAuthenticationStatusEntity, GitServiceUser, GitAccountManager, GithubTokenDialogDataEntity,
             PasswordDialogDataEntity, AuthenticationWidgetItemExtensionEntity, FleetLicensePlaqueRenderer)
        .forEach { assertTrue(Store.current.isRegistered(it), "$it is registered") }
      assertTrue(AuthenticationActionId.JBALogIn in Actions.registered)
      assertTrue(LicenseReports.EventGroup in Fus.groups)
      // Dialog views must appear in the order load registers them: password first, then GitHub
      // token.
      assertEquals(listOf(PasswordDialogKey, GithubTokenDialogKey), host.contributions.all<DialogView<*>>().map { it.key })
      assertEquals("ada@example.org", assertIs<JbaAuthenticationStatus.Authenticated>(host.status()).user.email)
      // Restoring must not add a second status entity beside the one load creates.
      assertEquals(1, host.onHost { JbaAuthenticationStatusEntity.all().size })
    }
  }

  @Test
  fun `a stored account without a readable token is forgotten at start`() {
    // Runs once with no keychain token at all and once with a stored value that is not a valid
    // token.
    for (token in listOf(null, "not a token")) {
      val folder = tempFolder()
      runBlocking {
        LocalStorage(folder).global.putJson(LastSignedJbaUserStorageKey, SignedJbaUserData("Ada", "ada@example.org"))
        token?.let { KeychainApi(folder).setPassword(JBATokenKey("ada@example.org"), it) }
      }
      startHost(folder).use { host ->
        assertEquals(JbaAuthenticationStatus.SignedOut, host.status())
        // The window must then offer the Log In… entry.
        assertTrue(host.show().contains("Log In…"))
      }
      runBlocking {
        assertNull(LocalStorage(folder).global.get(LastSignedJbaUserStorageKey.localStorageKey))
        assertNull(KeychainApi(folder).getPassword(JBATokenKey("ada@example.org")).getOrNull())
      }
    }
  }
}
