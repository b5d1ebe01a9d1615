/*
 * Tests the region dropdown of the settings page: choosing a region, the confirmation asked on
 * some switches, and what a switch does to the sign-in. Each test signs in the sample account and
 * opens the settings. It then reads the selected region id from the host's RegionSettings and the
 * status from the host.
 */
package fleet.authentication

import fleet.common.region.RegionSettings
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue

class RegionTest {
  /**
   * The !! fails the test if the host's context holds no RegionSettings.
   */
  private fun host.Host.region() = onHost { coroutineContext[RegionSettings]!!.selectedRegionId.value }

  @Test
  fun `a region of the same group is saved without asking`() {
    startHost(account = ada).use { host ->
      host.signIn()
      host.openSettings()
      val page = host.awaitShown("dropdown Region: Europe (options: Europe, North America, Asia Pacific, China)")
      assertTrue(page.contains("Select a region to ensure") && page.contains("link Learn more <$REGION_DOCUMENTATION_URL>"))
      // Europe to North America stays in one group, so the id is saved at once, with no alert, and
      // the user stays signed in.
      host.choose(host.numberOf("dropdown Region"), "North America")
      host.awaitShown("dropdown Region: North America")
      assertEquals("north-america", host.region())
      assertFalse(host.show().contains("Confirm Region Switch"))
      assertIs<JbaAuthenticationStatus.Authenticated>(host.status())
    }
  }

  @Test
  fun `moving to China while signed in asks - Cancel changes nothing, Switch signs out and signs in at the cn address`() {
    startHost(account = ada).use { host ->
      host.signIn()
      host.openSettings()
      for (answer in listOf("Cancel", "Switch Region")) {
        // awaitShown first waits for the dropdown to be back after the previous alert. Its window
        // is dropped, and the control number is looked up anew.
        host.choose(host.awaitShown("dropdown Region").let { host.numberOf("dropdown Region") }, "China")
        host.awaitShown("Switching regions will require you to log in again.")
        host.clickOn("button $answer")
        await("the alert closing") { "Confirm Region Switch" !in host.show() }
        if (answer == "Cancel") assertEquals("europe" to true, host.region() to (host.status() is JbaAuthenticationStatus.Authenticated))
      }
      await("China") { host.region() == "china" }
      assertEquals(JbaAuthenticationStatus.SignedOut, host.status())
      host.signIn()
      assertTrue(host.windowManager.openedUrls.last().startsWith("https://oauth.account.jetbrains.com.cn/oauth2/auth?"))
    }
  }
}
