/*
 * Tests the GitHub token dialog end to end against a local server reachable through host.github. A
 * script asks for a github.com user and password, and the dialog's answer must be the token
 * owner's login followed by the token.
 */
package fleet.authentication

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

/**
 * Same two prompts as HTTPS_SCRIPT but for github.com, which opens the token dialog instead of the
 * password dialog.
 */
const val GITHUB_SCRIPT = "printf \"Username for 'https://github.com': \"; read u; " +
                          "printf \"Password for 'https://%s@github.com': \" \"\$u\"; read p; echo \"user=\$u password=\$p\""

class GithubTokenDialogTest {
  @Test
  fun `a token the server knows logs in its owner and an unknown one shows the server's error`() {
    startHost().use { host ->
      val process = host.run(GITHUB_SCRIPT)
      host.awaitShown("Log In to GitHub")
      // Typing a host and port into the server field must move the Generate link to that host.
      host.type(host.numberOf("input \"github.com\""), "localhost:${host.github.port}")
      assertTrue(host.show().contains("link Generate <https://localhost:${host.github.port}/settings/tokens/new?"))
      host.type(host.numberOf("input \"\""), "unknown")
      // Enter in the token field validates; the server's error must appear and the in-progress
      // flag must be down again.
      host.enter(host.numberOf("input \"unknown\""))
      host.awaitShown("Bad credentials")
      host.onHost { assertFalse(GithubTokenDialogDataEntity.single().validationInProgress) }
      val token = host.github.issueToken("octo")
      host.type(host.numberOf("input \"unknown\""), token)
      host.clickOn("Log In (primary)")
      assertTrue(process.awaitOutput().endsWith("user=octo password=$token\n"))
      assertFalse(host.show().contains("Log In to GitHub"))
      // A second run must be answered with the same login and token.
      assertTrue(host.run(GITHUB_SCRIPT).awaitOutput().endsWith("user=octo password=$token\n"))
    }
  }

  @Test
  fun `Cancel terminates the process`() {
    startHost().use { host ->
      val process = host.run(GITHUB_SCRIPT)
      host.awaitShown("Log In to GitHub")
      host.clickOn("Cancel")
      assertNotEquals(0, process.awaitExit())
      // After Cancel, no global account for github.com may be stored.
      assertEquals(emptyList(), host.onHost { GitAccountManager.instance().getGlobalServiceUsers("github.com") })
    }
  }
}
