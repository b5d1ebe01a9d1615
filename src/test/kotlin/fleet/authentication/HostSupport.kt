package fleet.authentication

import fleet.frontend.auth.SignInAccount
import host.Host
import host.HostProcess
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.fail
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

val ada = SignInAccount("Ada Lovelace", "ada@example.org")

fun tempFolder(): Path = Files.createTempDirectory("auth-host")

fun startHost(folder: Path = tempFolder(), account: SignInAccount? = null) = Host(folder, account)

/** Waits until [condition] holds, as a person waits for the window to change. */
fun await(what: String, condition: () -> Boolean) {
  // The deadline is 15 seconds, and the condition is polled every 20 ms.
  val end = System.currentTimeMillis() + 15_000
  while (!condition()) {
    if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
    Thread.sleep(20)
  }
}

/** Waits until the window shows [text]; returns the window. */
fun Host.awaitShown(text: String): String {
  var window = ""
  // Keeps the text that matched, so the caller gets that window without calling show again.
  await("'$text' in the window") { show().also { window = it }.contains(text) }
  return window
}

/** The number `show` gives the control whose line holds [text]. */
fun Host.numberOf(text: String): Int =
  show().lines().firstNotNullOfOrNull { line -> Regex("""^\s*\[(\d+)] .*""").find(line)?.takeIf { text in line }?.groupValues?.get(1)?.toInt() }
  ?: fail("no control '$text' in:\n${show()}")

fun Host.clickOn(text: String) = click(numberOf(text))

fun Host.signIn() {
  action(AuthenticationActionId.JBALogIn.id)
  awaitShown("button [settings] Settings")
}

fun Host.status() = onHost { jbaAuthenticationStatus() }

/**
 * Fails with a timeout if the process is still running after 15 seconds.
 */
fun HostProcess.awaitExit(): Int = runBlocking { withTimeout(15_000) { exitCode.await() } }

/**
 * Output is read only after the exit, so it is complete.
 */
fun HostProcess.awaitOutput(): String = awaitExit().let { output.toString() }
