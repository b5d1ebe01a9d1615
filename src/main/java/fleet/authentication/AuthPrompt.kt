package fleet.authentication

import fleet.api.ProcessCommand
import fleet.frontend.layout.WindowEntity
import fleet.util.logging.KLogger

import kotlinx.coroutines.channels.SendChannel

/**
 * All regular expressions used to detect prompts for credentials from Git and SSH.
 */
object AuthPrompt {
  // e.g. Enter passphrase for '/Users/johndoe/.ssh/id_ed25519': 
  val passphrase = Regex("""\r?Enter passphrase for(?: key)? (.*):\s?""", RegexOption.IGNORE_CASE)

  // e.g. Bad passphrase, try again for '/Users/johndoe/.ssh/id_ed25519': 
  val passphraseRetry = Regex("""\r?Bad passphrase, try again for(?: key)? (.*):\s?""", RegexOption.IGNORE_CASE)

  // e.g. johndoe@github.com's password: 
  val password = Regex("""\r?(.*?)(?:'s)? password:\s?""", RegexOption.IGNORE_CASE)

  // e.g. Username for 'https://github.com': 
  val loginHttpService = Regex("""\r?Username for 'https?://(.*)':\s?""", RegexOption.IGNORE_CASE)

  // e.g. Password for 'https://johndoe@atlassian.com': 
  val passwordHttpService = Regex("""\r?Password for 'https?://(.*)@(.*)':\s?""", RegexOption.IGNORE_CASE)

  // e.g. Authentication failed for 'https://atlassian.com/johndoe/test.git'
  val httpPassAuthError = Regex("""\r?fatal: Authentication failed for 'https?://(.*?)/""", RegexOption.IGNORE_CASE)

  // e.g. The authenticity of host 'host.example (192.168.1.36)' can't be established.
  //      ECDSA key fingerprint is SHA256:n7voiQEWQKh+0EyMOHUD71k3Lp8NJbuFVKHhvKeZ9XY.
  //      Are you sure you want to continue connecting (yes/no/[fingerprint])?
  val hostAuthenticity = Regex("""\r?(The authenticity of host[\s\S]* key fingerprint is [\s\S].*)[\s\S]*Are you sure you want to continue connecting \(yes/no/\[fingerprint]\)\?\s?""", RegexOption.IGNORE_CASE)

  val logger: KLogger by lazy(AuthPromptLoggerInitializer)

  /**
   * @param line - a line of output to search for prompts.
   * @return [line] without handled prompts.
   */
  suspend fun findPrompts(
    line: String,
    helper: AuthHelper,
    window: WindowEntity?,
    responseChannel: SendChannel<String>,
    controlChannel: SendChannel<ProcessCommand>
  ): String {
    // Patterns are tried in this order and the first match wins, so only one prompt is handled per
    // call. Passphrase patterns come before the generic password pattern, because the password
    // pattern would also match other prompts that contain "password:".
    // Each match removes exactly one prompt from the line, so any other prompt left in the line
    // stays in the result.
    return matchRegex(passphrase, line) { values ->
      handlePassphrase(values, helper, window, responseChannel, controlChannel)
    } ?: matchRegex(passphraseRetry, line) { values ->
      handlePassphrase(values, helper, window, responseChannel, controlChannel)
    } ?: matchRegex(password, line, SshPasswordPromptHandler(helper, responseChannel, controlChannel, window))
    ?: matchRegex(hostAuthenticity, line, HostAuthenticityPromptHandler(window, responseChannel, controlChannel))
    ?: matchRegex(loginHttpService, line, HttpsUsernamePromptHandler(helper, responseChannel, controlChannel, window))
    ?: matchRegex(passwordHttpService, line, HttpsPasswordPromptHandler(helper, responseChannel, controlChannel, window))
    ?: matchRegex(httpPassAuthError, line, HttpsAuthFailureHandler())
    ?: line
  }

  /**
   * Checks if the provided [line] matches the specified [regex].
   * If a match is found, executes the provided [block] with the matched groups
   * and returns the input [line] with the matched portion removed.
   * If no match is found, returns null.
   */
  private suspend fun matchRegex(
    regex: Regex,
    line: String,
    block: suspend (List<String>) -> Unit,
  ): String? {
    // find returns only the first match, so a line holding two prompts of the same kind has only
    // the first one removed.
    val matchResult = regex.find(line) ?: return null
    val groups = matchResult.groupValues
    // The block runs before the text is stripped, so a suspending dialog delays the returned line
    // until it completes.
    block(groups)
    // For example, with the line "abcEnter passphrase for x: " and a match covering indices 3 to
    // 26, the result is "abc".
    return line.replaceRange(matchResult.range, "")
  }

  private suspend fun handlePassphrase(
    values: List<String>,
    helper: AuthHelper,
    window: WindowEntity?,
    responseChannel: SendChannel<String>,
    controlChannel: SendChannel<ProcessCommand>,
  ) {
    // Group 1 may still hold the quotes from "for '/path':", so they are trimmed to make the
    // keychain key the bare path.
    val keyFile = values[1].trim('\'', '\"')
    val keychainEntry = SshPassphraseKey(keyFile)
    helper.getPassword(
      keychainEntry, responseChannel, controlChannel,
      window = window,
      block = ShowSshPassphraseDialog(window, keychainEntry)
    )
  }


}
