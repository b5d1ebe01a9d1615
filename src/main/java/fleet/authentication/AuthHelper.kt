/*
 * Answers a git process's username and password prompts, either from stored accounts and the
 * keychain or by placing a login or password dialog into the database through change. Answers go
 * out on an input channel. When nothing can be supplied, a Terminate or Kill command is sent on
 * the control channel instead. withAuthFlow connects this to a process: a launched stream handler
 * reads stdout for prompts and writes answers to stdin, while the caller's block reads the
 * repeated output. The tried map lives as long as the helper, so a keychain password is handed out
 * at most once per instance and key.
 */
package fleet.authentication

import com.jetbrains.rhizomedb.ChangeScope
import fleet.api.ProcessCommand
import fleet.dock.api.KeychainApi
import fleet.dock.api.KeychainKey
import fleet.frontend.layout.WindowEntity
import fleet.kernel.change
import fleet.rpc.core.Blob
import fleet.util.async.use
import fleet.util.channels.channels
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch

class AuthHelper {
    // Keychain passwords already handed out once, so a rejected one is not sent again
    private val tried = mutableMapOf<KeychainKey, String>()

   internal suspend fun getFullAccount(serviceHostname: String, inChannel: SendChannel<String>, control: SendChannel<ProcessCommand>, window: WindowEntity?) {
        val accountManager = GitAccountManager.instance()
        val localUser = accountManager.getLocalServiceUser(serviceHostname)

        val globalUsers = accountManager.getGlobalServiceUsers(serviceHostname)

        // The local user for the host wins over the first global user. With neither, the name is
        // empty, and the keychain is then queried with an empty username.
        val knownUsername = localUser?.username ?: globalUsers.firstOrNull()?.username ?: ""


        val keychain = currentCoroutineContext()[KeychainApi]

        val existingPass = keychain?.getPassword(HttpsPasswordKey(
            connectionString = serviceHostname,
            username = knownUsername)
        )?.getOrNull()

        // && binds tighter than ||, so this reads as: no window, or a known name with a stored
        // password. Without a window and without a name, the process is terminated.
        if(window == null || knownUsername.isNotEmpty() && existingPass != null) {
            if(knownUsername.isNotEmpty()) {
                inChannel.send(knownUsername)
            } else {
                control.send(ProcessCommand.Terminate)
            }
            return
        }

        // The callback carries the same channels, so the dialog's answer reaches the process
        // rather than this method.
        val cc = CredentialsCallbackExpectingUser(serviceHostname, inChannel, control)

        change(ShowLoginDialog(serviceHostname, window, cc))

    }

    /**
     * Records the entered login as the local user for the service. When a different local user was
     * stored, a notification is raised before it is replaced.
     */
    internal suspend fun getPasswordForEnteredLogin(serviceName: String, login: String, inChannel: SendChannel<String>, control: SendChannel<ProcessCommand>, window: WindowEntity?) {
        val accountManager = GitAccountManager.instance()
        val servUser = accountManager.getLocalServiceUser(serviceName)

        val existingLocal = servUser?.username

        if (existingLocal == null) {
            accountManager.upsertUser(serviceName, login)
        } else if(existingLocal != login) {
            change(StoredUserReplacedNotification)
            accountManager.upsertUser(serviceName, login)
        }

        val keychainEntry = HttpsPasswordKey(serviceName, login)

        val keychain = currentCoroutineContext()[KeychainApi]
        val existingPass = keychain?.getPassword(keychainEntry)?.getOrNull()
        // A stored password is sent whether or not a window exists. Only a missing one with a
        // window leads to a dialog.
        if(window == null || existingPass != null) {
            if (existingPass != null) {
                inChannel.send(existingPass)
            } else {
                control.send(ProcessCommand.Terminate)
            }
            return
        }
        // No password dialog is shown for the GitHub host. The process is terminated with a
        // notification, because the password is expected to be stored during login.
        if (serviceName != GITHUB_HOSTNAME) {
            change(ShowPasswordDialogForLogin(keychainEntry, inChannel, control, window, login, serviceName))
        } else {
            AuthPrompt.logger.warn { "github password requested but not found. It should be filled during login request" }
            change(GithubUsernameUrlNotification)
            control.send(ProcessCommand.Terminate)
        }
    }

    suspend fun getPassword(keychainKey: KeychainKey, inputChannel: SendChannel<String>, control: SendChannel<ProcessCommand>, allowEmpty: Boolean = true, forceRefresh: Boolean = false, window: WindowEntity?, block: (ChangeScope, CredentialsCallback) -> Unit) {
        fun getAlreadyRefreshedInThisSession(): String? {
            return tried[keychainKey]
        }

        suspend fun findPassInKeychain(): String? {
            val keychain = currentCoroutineContext()[KeychainApi] ?: return null
            val keychainedPassword = keychain.getPassword(keychainKey).getOrNull()
            // With allowEmpty false, an empty stored password counts as missing, so the user is
            // asked instead.
            return if (allowEmpty) {
                keychainedPassword
            } else if (keychainedPassword?.isNotEmpty() == true) {
                keychainedPassword
            } else {
                null
            }
        }

        suspend fun provideCredentials() {
            val passwordCallback = CredentialsCallbackWithEntry(keychainKey, inputChannel, control)
            change(CallbackBoundBlock(block, passwordCallback))
        }

        // forceRefresh skips the keychain entirely and always leads to a dialog when a window
        // exists.
        val keychainPassword = if(!forceRefresh) findPassInKeychain() else null

        val alreadyTried = getAlreadyRefreshedInThisSession()

        // Without a window there is nobody to ask; an untried keychain password is used directly
        if(window == null || (!forceRefresh && keychainPassword != null && alreadyTried == null)) {
            // Example: the first call for a key finds "p" in the keychain, records it in tried and
            // sends it. A second call for the same key finds it already tried, so it shows a
            // dialog, or sends Kill when there is no window.
            if (keychainPassword != null && alreadyTried == null) {
                tried[keychainKey] = keychainPassword
                inputChannel.send(keychainPassword)
            } else {
                control.send(ProcessCommand.Kill)
            }
            return
        }
        // The block receives a callback bound to this key's channels and runs inside a change.
        provideCredentials()
    }
}

suspend fun <T> withAuthFlow(helper: AuthHelper,
                             window: WindowEntity?,
                             control: SendChannel<ProcessCommand>,
                             stdin: SendChannel<Blob>,
                             stdout: ReceiveChannel<Blob>,
                             block: suspend (stdout: ReceiveChannel<Blob>) -> T): T {
  // channels for UI prompt interactions
  val (responseSendChannel, responseReceiveChannel) = channels<String>()
  // channels for repeater that forwards requested auth prompts from stdout
  // so it can be printed to stdout normally
  val (stdoutSendRepeater, stdoutReceiveRepeater) = channels<Blob>()
  return coroutineScope {
    // reads stdout for prompts and writes the answers to the process stdin
    val job = launch(block = AuthFlowStreams(responseSendChannel, stdoutSendRepeater, stdout, helper, window,
                                             control, responseReceiveChannel, stdin))
    // The caller's block gets the repeater's receive end, not the raw stdout channel.
    job.use(RepeatedStdoutBlock(block, stdoutReceiveRepeater))
  }
}
