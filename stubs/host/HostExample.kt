// The host example: a console program that plays the host editor. It starts the stand-in services
// with a folder for the keychain and local storage, loads AuthenticationPlugin into one window and
// reads commands.
package host

import fleet.frontend.auth.SignInAccount
import java.nio.file.Files
import java.nio.file.Path

/**
 * Reads arguments (a folder path, or --account "Name <e-mail>"), opens a Host on that folder and
 * loops over console commands, passing each to the host. After commands that change the window it
 * waits 300 ms and prints the window again. An error is printed and the loop goes on.
 */
private const val HELP = """commands:
  run <shell command>   run it through withAuthFlow, its output printed
  show                  print the window (header bar, popups, dialogs, notifications)
  click N               click control N
  type N <text>         type text into input N
  enter N               commit input N (Enter)
  esc                   the Cancel shortcut
  choose N <option>     choose an option of dropdown N
  action <id>           perform an action, e.g. log-in-to-JBA
  settings              open the settings page
  token <login>         issue a GitHub token for login
  quit"""

fun main(args: Array<String>) {
  var folder = Path.of(System.getProperty("user.home"), ".authentication-host")
  var account: SignInAccount? = null
  var index = 0
  while (index < args.size) {
    val arg = args[index++]
    if (arg == "--account") {
      val match = Regex("""(.+?)\s*<(.+)>""").matchEntire(args.getOrElse(index++) { "" })
                  ?: return System.err.println("--account takes \"Name <e-mail>\"")
      account = SignInAccount(match.groupValues[1], match.groupValues[2])
    }
    else folder = Path.of(arg)
  }
  Files.createDirectories(folder)
  Host(folder, account).use { host ->
    println("folder: $folder")
    println("account for sign-in: ${account?.let { "${it.name} <${it.email}>" } ?: "none"}")
    println("GitHub API replacement: localhost:${host.github.port}")
    println(HELP)
    print(host.show())
    while (true) {
      print("> ")
      System.out.flush()
      val line = readlnOrNull()?.trim() ?: break
      val command = line.substringBefore(' ')
      val rest = line.substringAfter(' ', "").trim()
      fun number() = rest.substringBefore(' ').toInt()
      fun text() = rest.substringAfter(' ', "")
      try {
        when (command) {
          "" -> continue
          "quit" -> break
          "show" -> print(host.show())
          "run" -> host.run(rest) { print(it) }
          "click" -> host.click(number())
          "type" -> host.type(number(), text())
          "enter" -> host.enter(number())
          "esc" -> host.escape()
          "choose" -> host.choose(number(), text())
          "action" -> host.action(rest)
          "settings" -> host.openSettings()
          "token" -> println("token for $rest: ${host.github.issueToken(rest)}")
          else -> println(HELP)
        }
        if (command in listOf("click", "enter", "esc", "choose", "action", "settings")) {
          Thread.sleep(300)
          print(host.show())
        }
      }
      catch (e: Exception) {
        println("error: ${e.message}")
      }
    }
  }
}
