/*
 * Tests the password dialog by showing it with showPasswordDialog and acting on its fields through
 * the host. A CredentialsCallback subclass records each username and password it is handed in
 * sent. Its control channel collects the process commands the dialog sends. With a login given,
 * control 2 is the login field and control 3 the password field, which the first test reaches by
 * number.
 */
package fleet.authentication

import fleet.api.ProcessCommand
import fleet.kernel.change
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.channels.Channel

class PasswordDialogTest {
  /**
   * Unlimited, so sending a command never suspends; the tests drain it with tryReceive.
   */
  private val control = Channel<ProcessCommand>(Channel.UNLIMITED)
  private val sent = mutableListOf<Pair<String?, String>>()
  private val callback = object : CredentialsCallback(control) {
    override suspend fun onCredentials(username: String?, password: String) {
      sent += username to password
    }
  }

  @Test
  fun `an empty login or a blank password moves the focus instead of sending`() {
    startHost().use { host ->
      host.onHost { change { showPasswordDialog(host.window, "Log In to example.org", "", "Some text", callback) } }
      assertTrue(host.awaitShown("Some text").contains("[2] input \"\" (focused)"))
      host.type(3, "secret")
      // Enter in the password field with the login still empty sends nothing and puts the focus
      // back on the login field.
      host.enter(3)
      assertTrue(host.show().contains("[2] input \"\" (focused)"))
      host.type(2, "ada")
      host.type(3, "  ")
      // The login is set but the password is two spaces, so Enter moves the focus to the password
      // field instead of sending.
      host.enter(2)
      assertTrue(host.show().contains("[3] input \"  \" (focused)"))
      assertTrue(sent.isEmpty())
      // The pair expected below holds "secret", not "  secret", so type replaces the field's text.
      host.type(3, "secret")
      host.enter(2)
      await("credentials") { sent == listOf("ada" to "secret") }
      await("the dialog closing") { !host.show().contains("Log In to example.org") }
    }
  }

  @Test
  fun `without a login there is no login field, and an empty password is refused unless allowed`() {
    startHost().use { host ->
      host.onHost { change { showPasswordDialog(host.window, "Passphrase", null, null, callback, allowEmptyPassword = false) } }
      val window = host.awaitShown("Passphrase")
      assertFalse(window.contains("Login"))
      assertTrue(window.contains("button Log In (primary) (disabled)"))
      // Enter on the empty field must send nothing: the await below wants exactly one pair, null
      // with "pw".
      host.enter(host.numberOf("input"))
      host.type(host.numberOf("input"), "pw")
      host.clickOn("Log In (primary)")
      await("credentials") { sent == listOf(null to "pw") }
    }
  }

  @Test
  fun `Cancel and Escape terminate the process`() {
    startHost().use { host ->
      for (close in listOf({ host.clickOn("Cancel") }, { host.escape() })) {
        host.onHost { change { showPasswordDialog(host.window, "Passphrase", null, null, callback) } }
        host.awaitShown("Passphrase")
        close()
        // tryReceive does not wait and gives null on an empty channel, so await polls until
        // Terminate arrives; each pass takes one command.
        await("terminate") { control.tryReceive().getOrNull() == ProcessCommand.Terminate }
        await("the dialog closing") { !host.show().contains("Passphrase") }
      }
      assertEquals(emptyList(), sent)
    }
  }
}
