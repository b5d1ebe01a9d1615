/*
 * Tests how prompts printed by child processes are answered. Shell scripts print the prompts an
 * HTTPS credential request, ssh or a key passphrase would, read the answer and echo it. Each test
 * checks the dialog shown, the echoed answer or exit status, and what ends up in the keychain or
 * account manager. Windowless prompts are tested directly against AuthPrompt.findPrompts with
 * unlimited channels, so the sends never suspend.
 */
package fleet.authentication

import fleet.api.ProcessCommand
import fleet.dock.api.KeychainApi
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.channels.Channel

/**
 * Asks for a user name, then prints a password prompt embedding that name, then echoes both, so
 * the output shows exactly what was answered.
 */
const val HTTPS_SCRIPT = "printf \"Username for 'https://example.org': \"; read u; " +
                         "printf \"Password for 'https://%s@example.org': \" \"\$u\"; read p; echo \"user=\$u password=\$p\""
/**
 * One passphrase prompt naming the key path, then echoes the answer.
 */
const val PASSPHRASE_SCRIPT = "printf \"Enter passphrase for key '/tmp/id': \"; read p; echo \"passphrase=\$p\""

class AuthFlowTest {
  @Test
  fun `an HTTPS login is asked once, answered from the store after, and asked again after a failure`() {
    startHost().use { host ->
      val first = host.run(HTTPS_SCRIPT)
      // The first run opens the login dialog; the second type targets the input whose text is
      // still empty, the password field.
      host.awaitShown("Log In to example.org")
      host.type(host.numberOf("input"), "ada")
      host.type(host.numberOf("input \"\""), "secret")
      host.clickOn("Log In (primary)")
      assertTrue(first.awaitOutput().endsWith("user=ada password=secret\n"))
      // A second run is answered without a dialog, from what the first login stored.
      assertTrue(host.run(HTTPS_SCRIPT).awaitOutput().endsWith("user=ada password=secret\n"))
      assertFalse(host.show().contains("dialog"))
      // Printing the authentication-failure line alone must drop the stored password for that host
      // and user, so the next run asks again.
      host.run("echo \"fatal: Authentication failed for 'https://example.org/x.git'\"").awaitOutput()
      host.onHost { assertNull(coroutineContext[KeychainApi]!!.getPassword(HttpsPasswordKey("example.org", "ada")).getOrNull()) }
      host.run(HTTPS_SCRIPT)
      host.awaitShown("Log In to example.org")
    }
  }

  @Test
  fun `a stored passphrase is sent once and a retry prompt asks again`() {
    startHost().use { host ->
      val cancelled = host.run(PASSPHRASE_SCRIPT)
      host.awaitShown("Passphrase for `/tmp/id`")
      host.clickOn("Cancel")
      // Cancelling the passphrase dialog must make the process exit non-zero.
      assertNotEquals(0, cancelled.awaitExit())
      val entered = host.run(PASSPHRASE_SCRIPT)
      // After the cancel, the next run's dialog is expected under the title Passphrase Required.
      host.awaitShown("Passphrase Required")
      host.type(host.numberOf("input"), "hunter2")
      host.enter(host.numberOf("input"))
      assertTrue(entered.awaitOutput().endsWith("passphrase=hunter2\n"))
      // The first prompt is answered with the passphrase entered before, and the Bad passphrase
      // prompt opens the dialog again; after escaping it, again= must never be echoed.
      val retry = host.run("$PASSPHRASE_SCRIPT; printf \"Bad passphrase, try again for '/tmp/id': \"; read p; echo \"again=\$p\"")
      host.awaitShown("Passphrase Required")
      assertTrue(retry.output.contains("passphrase=hunter2"))
      host.escape()
      assertFalse(retry.awaitOutput().contains("again="))
    }
  }

  @Test
  fun `an ssh password and a host's authenticity are asked in the window`() {
    startHost().use { host ->
      val password = host.run("printf \"ada@host's password: \"; read p; echo \"password=\$p\"")
      host.awaitShown("Password for `ada@host`")
      host.type(host.numberOf("input"), "pw")
      host.clickOn("Log In (primary)")
      assertTrue(password.awaitOutput().endsWith("password=pw\n"))
      // Ok must answer yes and Cancel must answer no to the host-key question.
      for ((button, answer) in listOf("Ok" to "yes", "Cancel" to "no")) {
        val connect = host.run("printf \"The authenticity of host 'host.example' can't be established.\\nECDSA key fingerprint is SHA256:abc.\\n" +
                               "Are you sure you want to continue connecting (yes/no/[fingerprint])? \"; read a; echo \"answer=\$a\"")
        host.awaitShown("Connect to Remote Host")
        host.clickOn("button $button")
        assertTrue(connect.awaitOutput().endsWith("answer=$answer\n"))
      }
    }
  }

  @Test
  fun `without a window a prompt ends the process`() {
    startHost().use { host ->
      host.onHost {
        // Passphrase and host-key prompts must lead to Kill, the HTTPS user-name prompt to
        // Terminate.
        for ((prompt, command) in listOf("Enter passphrase for key '/k': " to ProcessCommand.Kill,
                                         "The authenticity of host 'h' can't be established.\nECDSA key fingerprint is SHA256:a.\n" +
                                         "Are you sure you want to continue connecting (yes/no/[fingerprint])? " to ProcessCommand.Kill,
                                         "Username for 'https://example.org': " to ProcessCommand.Terminate)) {
          val responses = Channel<String>(Channel.UNLIMITED)
          val control = Channel<ProcessCommand>(Channel.UNLIMITED)
          // With a null window, findPrompts must return an empty string, send one control command
          // and send no answer.
          assertEquals("", AuthPrompt.findPrompts(prompt, AuthHelper(), null, responses, control))
          assertEquals(command, control.tryReceive().getOrNull())
          assertNull(responses.tryReceive().getOrNull())
        }
      }
    }
  }

  @Test
  fun `a github password with no token stored terminates with a notification`() {
    startHost().use { host ->
      val process = host.run("printf \"Password for 'https://octo@github.com': \"; read p; echo \"password=\$p\"")
      host.awaitShown("notification (info): Remote not supported")
      assertFalse(process.awaitOutput().contains("password="))
    }
  }

  @Test
  fun `a password for another login replaces the stored one`() {
    startHost().use { host ->
      host.onHost { GitAccountManager.instance().upsertUser("example.org", "ada") }
      host.run("printf \"Password for 'https://bob@example.org': \"; read p")
      val window = host.awaitShown("Password for bob in example.org")
      assertTrue(window.contains("notification (info): Account updated"))
      assertTrue(window.contains("input \"bob\" (read-only)"))
      host.onHost { assertEquals("bob", GitAccountManager.instance().getLocalServiceUser("example.org")?.username) }
    }
  }
}
