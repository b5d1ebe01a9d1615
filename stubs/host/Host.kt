// Stand-in for the host editor: starts the store and services, loads AuthenticationPlugin into one
// window, prints that window as text with numbered controls and drives those controls.
package host

import androidx.compose.foundation.layout.Row
import androidx.compose.ui.Modifier
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Store
import com.jetbrains.rhizomedb.impl.EntityTypeProvider
import fleet.api.ProcessCommand
import fleet.authentication.AuthHelper
import fleet.authentication.AuthenticationPlugin
import fleet.authentication.withAuthFlow
import fleet.common.ProgressProvider
import fleet.common.region.RegionSettings
import fleet.common.settings.SettingsLocation
import fleet.compose.foundation.contextActions
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.UiText
import fleet.dock.api.KeychainApi
import fleet.dock.api.LocalStorage
import fleet.dock.connectors.fus.Fus
import fleet.frontend.LocalPluginScope
import fleet.frontend.auth.SignInAccount
import fleet.frontend.layout.AlertDialogEntity
import fleet.frontend.layout.DialogEntity
import fleet.frontend.layout.DialogView
import fleet.frontend.layout.WindowEntity
import fleet.frontend.navigation.Navigation
import fleet.frontend.notifications.NotificationEntity
import fleet.frontend.settings.SettingsContribution
import fleet.frontend.settings.SettingsRegistrar
import fleet.frontend.ui.layout.window.WindowHeaderBar
import fleet.frontend.ui.layout.window.WindowHeaderPopup
import fleet.frontend.ui.layout.window.localWindowEntity
import fleet.kernel.Durable
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.net.HttpClientApi
import fleet.rpc.core.Blob
import fleet.util.channels.channels
import java.net.http.HttpClient
import java.nio.file.Path
import java.util.concurrent.Executors
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import noria.StateCell
import noria.Ui
import noria.UiNode
import noria.model.ActionContext
import noria.model.ActionId
import noria.model.Actions
import noria.model.CommonTrigger
import noria.model.FleetActionIds
import noria.model.buildAction
import noria.model.performAction
import noria.ui.events.HandlerScope
import noria.windowManagement.api.Window
import noria.windowManagement.api.WindowManager

object HostEntityTypeProvider : EntityTypeProvider {
  override fun getEntityTypes(): List<EntityType<*>> =
    listOf(Durable, WindowEntity, DialogEntity, AlertDialogEntity, NotificationEntity, ProgressProvider)
}

/** A process run through withAuthFlow: what it printed so far, and its exit code once it ends. */
class HostProcess {
  val output = StringBuffer()
  val exitCode = CompletableDeferred<Int>()
}

class Host(folder: Path, account: SignInAccount? = null) : AutoCloseable {
  private val dispatcher = Executors.newSingleThreadExecutor { Thread(it, "host").apply { isDaemon = true } }.asCoroutineDispatcher()
  val github = GithubApi()
  val windowManager = WindowManager().apply { windows += Window(1) }
  val contributions = ContributionScope()
  val scope: PluginScope
  val window: WindowEntity
  private val headerBarsShown = mutableMapOf<WindowHeaderBar, StateCell<Boolean>>()
  private var settingsShown = false
  private var controls = listOf<UiNode>()
  private var shownRoots = listOf<UiNode>()

  init {
    Store.current = Store(listOf(HostEntityTypeProvider))
    Ui.reset()
    Actions.registered.clear()
    Actions.performed.clear()
    Fus.groups.clear()
    Fus.logged.clear()
    Navigation.recorded.clear()
    val httpClient = HttpClient.newBuilder().sslContext(github.clientSslContext).build()
    scope = PluginScope(dispatcher + SupervisorJob() + KeychainApi(folder) + LocalStorage(folder) + HttpClientApi(httpClient) +
                        RegionSettings(folder.resolve("region"), "europe") + windowManager + (account ?: kotlin.coroutines.EmptyCoroutineContext))
    window = change { new(WindowEntity) { it[WindowEntity.WindowIdAttr] = 1L } }
    Actions.onPerformed = { trigger ->
      println("[host action] $trigger")
      if (trigger == FleetActionIds.OpenSettings.id) settingsShown = true
    }
    onHost { with(AuthenticationPlugin()) { contributions.load(scope) } }
  }

  /** Runs [block] on the host's thread, where the plug-in runs too. */
  fun <T> onHost(block: suspend CoroutineScope.() -> T): T = runBlocking(scope.coroutineContext + dispatcher, block)

  private fun actionContext() = ActionContext(scope, window)

  /** The window as text; controls are numbered for [click], [type], [enter] and [choose]. */
  fun show(): String = onHost { render() }

  private fun render(): String {
    Ui.locals[LocalPluginScope] = scope
    Ui.locals[localWindowEntity] = window
    val roots = mutableListOf<Pair<String, UiNode>>()
    roots += "header" to Ui.render("header") {
      for (bar in contributions.all<WindowHeaderBar>()) {
        val shown = headerBarsShown.getOrPut(bar) { StateCell(true) }
        if (shown.value) with(bar) { render(shown) }
      }
      for (popup in contributions.all<WindowHeaderPopup>()) with(popup) { render() }
    }
    if (settingsShown) roots += "settings (local)" to Ui.render("settings") {
      val registrar = SettingsRegistrar().also { r -> contributions.all<SettingsContribution>().forEach { it.register(r) } }
      for ((group, property) in registrar.properties.filter { SettingsLocation.LOCAL in it.second.matchingLocations }) {
        UiText(group.presentableName)
        property.render(this, SettingsLocation.LOCAL, "", window)
      }
    }
    for (dialog in DialogEntity.all().filter { it.window == window }) {
      @Suppress("UNCHECKED_CAST")
      val view = contributions.all<DialogView<*>>().first { it.key == dialog.key } as DialogView<com.jetbrains.rhizomedb.Entity>
      roots += "dialog ${dialog.key.id}" to Ui.render(dialog) { view.view(this, dialog as DialogEntity<com.jetbrains.rhizomedb.Entity>) }
    }
    for (alert in AlertDialogEntity.all().filter { it.window == window }) {
      val cancel = alert.actions.last()
      val escape = buildAction(ActionId("alert/cancel"), "Cancel") {
        shortcut(CommonTrigger.Cancel)
        callback { alert.result.complete(cancel) }
      }
      roots += "alert" to Ui.render(alert) {
        Row(Modifier.contextActions(escape)) {
          UiText(alert.title)
          UiText(alert.message)
          alert.actions.forEach { action -> Button(action.text, onClick = { alert.result.complete(action) }) }
        }
      }
    }
    val numbered = mutableListOf<UiNode>()
    val text = StringBuilder()
    for ((title, root) in roots) {
      text.append("== $title ==\n")
      print(root, "", false, numbered, text)
    }
    ProgressProvider.all().forEach { text.append("progress: ${it.title}\n") }
    NotificationEntity.all().forEach { text.append("notification (${it.icon}): ${it.title}: ${it.text}\n") }
    controls = numbered
    shownRoots = roots.map { it.second }
    return text.toString()
  }

  private fun print(node: UiNode, indent: String, focused: Boolean, numbered: MutableList<UiNode>, out: StringBuilder) {
    val inFocus = focused || node.focused
    val flags = listOfNotNull("disabled".takeIf { !node.enabled && node.kind != "input" }, "read-only".takeIf { !node.enabled && node.kind == "input" },
                              "focused".takeIf { inFocus && node.kind == "input" })
    val label = when (node.kind) {
      "text" -> node.text
      "input" -> "input \"${node.text}\""
      "dropdown" -> "dropdown ${node.text} (options: ${node.options.joinToString()})"
      "button", "item", "link", "icon" -> "${node.kind} ${node.text}"
      "popup" -> "popup:"
      else -> null
    }
    if (label != null) {
      val number = if (node.kind in listOf("button", "item", "input", "dropdown")) "[${numbered.apply { add(node) }.size}] " else ""
      out.append(indent).append(number).append(label).append(if (flags.isEmpty()) "" else flags.joinToString(", ", " (", ")")).append('\n')
    }
    node.children.forEach { print(it, if (node.kind == "popup") "$indent  " else indent, inFocus, numbered, out) }
  }

  private fun control(number: Int): UiNode = controls.getOrNull(number - 1) ?: error("no control $number; `show` numbers them")

  fun click(number: Int) = onHost {
    val node = control(number)
    check(node.enabled) { "control $number is disabled" }
    checkNotNull(node.onClick) { "control $number cannot be clicked" }(HandlerScope(actionContext()))
  }

  fun type(number: Int, text: String) = onHost {
    val node = control(number)
    val input = checkNotNull(node.input) { "control $number is not an input" }
    check(input.value.enabled) { "input $number is read-only" }
    input.update { it.copy(content = text) }
    node.onFocus?.invoke()
  }

  fun enter(number: Int) = onHost {
    val node = control(number)
    val input = checkNotNull(node.input) { "control $number is not an input" }
    node.onFocus?.invoke()
    node.onCommit?.invoke(HandlerScope(actionContext()), input.value.content)
  }

  fun choose(number: Int, option: String) = onHost {
    val node = control(number)
    check(option in node.options) { "no option $option in control $number" }
    checkNotNull(node.onChoose)(option)
  }

  /** Escape: the Cancel shortcut of the topmost dialog or alert, else it closes the settings page. */
  fun escape() = onHost {
    render()
    val action = shownRoots.flatMap { it.walk() }.flatMap { it.actions }.lastOrNull { CommonTrigger.Cancel in it.shortcuts }
    if (action != null) action.callback(actionContext()) else settingsShown = false
  }

  fun action(id: String) = onHost { performAction(actionContext(), ActionId(id)) }

  fun openSettings() = onHost { performAction(actionContext(), FleetActionIds.OpenSettings.id) }

  /** Runs [command] in a shell through withAuthFlow; what it prints goes to [echo] as it comes. */
  fun run(command: String, echo: (String) -> Unit = {}): HostProcess {
    val result = HostProcess()
    scope.launch {
      val process = ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start()
      val (controlSend, controlReceive) = channels<ProcessCommand>()
      val (stdinSend, stdinReceive) = channels<Blob>()
      val (stdoutSend, stdoutReceive) = channels<Blob>()
      val io = CoroutineScope(Dispatchers.IO + Job(coroutineContext[Job]))
      io.launch {
        val buffer = ByteArray(8192)
        // A destroyed process closes its stream, which ends the output as its end does.
        runCatching {
          process.inputStream.use { input ->
            while (true) {
              val read = input.read(buffer)
              if (read < 0) break
              stdoutSend.send(Blob(buffer.copyOf(read)))
            }
          }
        }
        stdoutSend.close()
      }
      io.launch {
        for (blob in stdinReceive) runCatching { process.outputStream.apply { write(blob.bytes); flush() } }
      }
      io.launch {
        for (command in controlReceive) if (command == ProcessCommand.Kill) process.destroyForcibly() else process.destroy()
      }
      withAuthFlow(AuthHelper(), window, controlSend, stdinSend, stdoutReceive) { stdout ->
        for (blob in stdout) blob.bytes.decodeToString().let { result.output.append(it); echo(it) }
      }
      val exitCode = withContext(Dispatchers.IO) { process.waitFor() }
      echo("\n[exit code $exitCode]\n")
      result.exitCode.complete(exitCode)
      io.cancel()
    }
    return result
  }

  override fun close() {
    scope.cancel()
    github.close()
    dispatcher.close()
  }
}
