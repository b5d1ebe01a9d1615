// Stand-in for the host's UI toolkit: actions, triggers, theme keys and the action dispatcher.
package noria.model

import fleet.frontend.layout.WindowEntity
import kotlinx.coroutines.CoroutineScope

open class Trigger(val id: String) {
  override fun equals(other: Any?) = other is Trigger && other.id == id
  override fun hashCode() = id.hashCode()
  override fun toString() = id
}

class ActionId(id: String) : Trigger(id)

data class ActionOwnerId(val id: String)

object CommonTrigger {
  val Cancel = Trigger("cancel")
}

class ThemeKey<T>(val id: String, val default: T) {
  override fun toString() = id
}

class DataKey<T>(val name: String)

object CommonDataKeys {
  val actionOwner = DataKey<ActionOwnerId>("actionOwner")
}

/** Where an action runs: the host's scope and the window it came from. */
class ActionContext(val coroutineScope: CoroutineScope, val windowEntity: WindowEntity?)

class Action(val id: ActionId, val displayName: String, val shortcuts: List<Trigger>, val callback: ActionContext.() -> Unit)

class ActionBuilder {
  internal val shortcuts = mutableListOf<Trigger>()
  internal var callback: ActionContext.() -> Unit = {}

  fun shortcut(trigger: Trigger) {
    shortcuts += trigger
  }

  fun callback(body: ActionContext.() -> Unit) {
    callback = body
  }
}

fun buildAction(id: ActionId, displayName: String, builder: ActionBuilder.() -> Unit): Action =
  ActionBuilder().apply(builder).let { Action(id, displayName, it.shortcuts, it.callback) }

/** The host's actions: those registered by plug-ins, and the ids performed that none handles. */
object Actions {
  val registered = mutableMapOf<Trigger, Action>()
  val performed = mutableListOf<Trigger>()
  var onPerformed: (Trigger) -> Unit = {}
}

/** Runs the action registered for [trigger]; a host action is recorded for the host to handle. */
fun performAction(context: ActionContext, trigger: Trigger) {
  val action = Actions.registered[trigger] ?: Actions.registered.values.firstOrNull { trigger in it.shortcuts }
  if (action != null) action.callback(context)
  else {
    Actions.performed += trigger
    Actions.onPerformed(trigger)
  }
}

enum class FleetActionIds(rawId: String) {
  OpenSettings("open-settings"), ShowGotoKeymapPanel("show-goto-keymap-panel"),
  ShowGotoThemePanel("show-goto-theme-panel"), Plugins("plugins");

  val id = ActionId(rawId)
}
