/*
 * Tests the JetBrains Account side against a started host: sign-in through the OAuth page, and
 * what sign-in leaves in local storage and the keychain. It also covers log-out, the licence
 * server's refusals and which licences are reported as usage events. Most checks run inside
 * host.onHost, where coroutineContext supplies LocalStorage and KeychainApi.
 */
package fleet.authentication

import fleet.common.license.AgreementResult
import fleet.common.license.FleetLicenseKind
import fleet.common.license.LicensedProduct
import fleet.common.license.ProductLicense
import fleet.dock.api.KeychainApi
import fleet.dock.api.LocalStorage
import fleet.dock.connectors.fus.Fus
import fleet.kernel.change
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class AccountTest {
  @Test
  fun `signing in opens the sign-in page and keeps the user in storage and keychain`() {
    val folder = tempFolder()
    startHost(folder, ada).use { host ->
      host.signIn()
      // Exactly one URL must have been opened, and it must be the account authorization endpoint
      // with the fleet client id.
      assertTrue(host.windowManager.openedUrls.single().startsWith("https://oauth.account.jetbrains.com/oauth2/auth?client_id=fleet"))
      val user = assertIs<JbaAuthenticationStatus.Authenticated>(host.status()).user
      host.onHost {
        assertEquals("Ada Lovelace", user.name)
        // The test account holds no licences.
        assertEquals(emptySet(), user.licenses)
        // Local storage keeps only name and email as JSON, while the JWT goes to the keychain
        // under a key built from the email.
        assertEquals("""{"name":"Ada Lovelace","email":"ada@example.org"}""",
                     coroutineContext[LocalStorage]!!.global.get(LastSignedJbaUserStorageKey.localStorageKey))
        assertEquals(user.jwtToken, coroutineContext[KeychainApi]!!.getPassword(JBATokenKey(user.email)).getOrNull())
      }
    }
  }

  @Test
  fun `signing in with nobody at the sign-in page ends in an error notification`() {
    // With no account passed, the sign-in page gets no answer, so the action ends in the error
    // notification and the status stays SignedOut.
    startHost().use { host ->
      host.action(AuthenticationActionId.JBALogIn.id)
      host.awaitShown("notification (error): Unable to log in to JetBrains Account")
      assertEquals(JbaAuthenticationStatus.SignedOut, host.status())
    }
  }

  @Test
  fun `logging out removes the stored record and empties the keychain token`() {
    startHost(account = ada).use { host ->
      host.signIn()
      host.onHost {
        val user = JbaUser.single()
        // Log-out must clear the status, every JbaUser entity, the stored record and the keychain
        // token.
        logOutJBA(user)
        assertEquals(JbaAuthenticationStatus.SignedOut, jbaAuthenticationStatus())
        assertTrue(JbaUser.all().isEmpty())
        assertNull(coroutineContext[LocalStorage]!!.global.get(LastSignedJbaUserStorageKey.localStorageKey))
        assertNull(coroutineContext[KeychainApi]!!.getPassword(JBATokenKey("ada@example.org")).getOrNull())
      }
    }
  }

  @Test
  fun `the licence server refuses trials and agreements`() {
    startHost(account = ada).use { host ->
      host.signIn()
      host.onHost {
        val user = JbaUser.single()
        // The test licence server rejects the JetBrainsAiPro trial and refuses the agreement, and
        // refreshing with caches dropped still yields no licences.
        assertIs<TrialLicenseRequestResult.Error.TrialRejected>(obtainTrialLicenses(user, FleetLicenseKind.JetBrainsAiPro))
        assertIs<AgreementResult.Refused>(obtainAgreement(user, "AIP", "terms.html", "1", null))
        user.refreshLicenses(dropCaches = true)
        assertEquals(emptySet(), user.licenses)
      }
    }
  }

  @Test
  fun `the editor's own licence is reported once, other licences not at all`() {
    startHost().use { host ->
      fun license(code: String) = ProductLicense(LicensedProduct(code), "metadata", "hash", "JetBrains Team")
      host.onHost {
        val other = change { JbaUser("Ada", "ada@example.org", "1", "token", setOf(license("AIP")), 0) }
        // A user whose only licence has another product code logs no event.
        LicenseReports.reportLicenses(other)
        assertTrue(Fus.logged.isEmpty())
        val fleet = change { JbaUser("Bob", "bob@example.org", "2", "token", setOf(license(FleetLicenseKind.Fleet.productCode)), 0) }
        LicenseReports.reportLicenses(fleet)
        // Exactly one event is logged for the user holding the Fleet code, with event id license
        // and IsJBTeamField set to true.
        val event = Fus.logged.single()
        assertEquals("license", event.event.eventId)
        assertNotNull(event.values.singleOrNull { it.field == LicenseReports.FieldsDescriptor.IsJBTeamField && it.value == true })
      }
    }
  }
}
