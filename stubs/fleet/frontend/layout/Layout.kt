// Stand-in for the host's frontend: windows, dialogs (entities rendered by the view registered for
// their key) and alert dialogs that suspend until one of their actions is chosen.
package fleet.frontend.layout

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.exists
import fleet.compose.foundation.layout.DialogFocusPolicy
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.util.EnumSet
import kotlinx.coroutines.CompletableDeferred
import kotlinx.serialization.builtins.serializer
import noria.NoriaContext
import noria.ui.core.AlertDialogAction

data class WindowEntity(override val eid: EID) : Entity {
  val windowId: Long by WindowIdAttr

  companion object : EntityType<WindowEntity>(WindowEntity::class, ::WindowEntity) {
    val WindowIdAttr = requiredValue("windowId", Long.serializer())
  }
}

class WindowLayout(val window: WindowEntity)

fun WindowEntity.layout() = WindowLayout(this)

class DialogKey<T : Entity>(val id: String)

enum class CloseOn { ClickOutside, FocusLost }

data class DialogEntity<T : Entity>(override val eid: EID) : Entity {
  val key: DialogKey<*> by KeyAttr
  val window: WindowEntity by WindowAttr

  @Suppress("UNCHECKED_CAST")
  val userEntity: T get() = UserEntityAttr.getValue(this, ::userEntity) as T

  companion object : EntityType<DialogEntity<*>>(DialogEntity::class, { DialogEntity<Entity>(it) }) {
    val KeyAttr = requiredTransient<DialogKey<*>>("key")
    val UserEntityAttr = requiredTransient<Entity>("userEntity")
    val WindowAttr = requiredTransient<WindowEntity>("window")
  }
}

@Suppress("UNCHECKED_CAST")
fun <T : Entity> ChangeScope.showDialog(windowLayout: WindowLayout, key: DialogKey<T>, dataEntity: T,
                                       closeOn: Set<CloseOn> = EnumSet.noneOf(),
                                       focusPolicy: DialogFocusPolicy = DialogFocusPolicy.MODAL): DialogEntity<T> =
  new(DialogEntity) {
    it[DialogEntity.KeyAttr] = key
    it[DialogEntity.UserEntityAttr] = dataEntity
    it[DialogEntity.WindowAttr] = windowLayout.window
  } as DialogEntity<T>

/** How a plug-in's view renders the dialogs of one key. */
class DialogView<T : Entity>(val key: DialogKey<T>, val view: NoriaContext.(DialogEntity<T>) -> Unit)

fun <T : Entity> ContributionScope.dialogView(key: DialogKey<T>, view: NoriaContext.(DialogEntity<T>) -> Unit) {
  contributions += DialogView(key, view)
}

data class AlertDialogEntity(override val eid: EID) : Entity {
  val title: String by TitleAttr
  val message: String by MessageAttr
  val window: WindowEntity by WindowAttr
  val actions: List<AlertDialogAction> by ActionsAttr
  val result: CompletableDeferred<AlertDialogAction> by ResultAttr

  companion object : EntityType<AlertDialogEntity>(AlertDialogEntity::class, ::AlertDialogEntity) {
    val TitleAttr = requiredValue("title", String.serializer())
    val MessageAttr = requiredValue("message", String.serializer())
    val WindowAttr = requiredTransient<WindowEntity>("window")
    val ActionsAttr = requiredTransient<List<AlertDialogAction>>("actions")
    val ResultAttr = requiredTransient<CompletableDeferred<AlertDialogAction>>("result")
  }
}

/** Shows an alert in [window] and suspends until one of [actions] is chosen. */
suspend fun showAlertDialog(title: String, message: String? = null, window: WindowEntity, vararg actions: AlertDialogAction,
                            description: String? = null): AlertDialogAction {
  val result = CompletableDeferred<AlertDialogAction>()
  val alert = change {
    new(AlertDialogEntity) {
      it[AlertDialogEntity.TitleAttr] = title
      it[AlertDialogEntity.MessageAttr] = message ?: description ?: ""
      it[AlertDialogEntity.WindowAttr] = window
      it[AlertDialogEntity.ActionsAttr] = actions.toList()
      it[AlertDialogEntity.ResultAttr] = result
    }
  }
  try {
    return result.await()
  }
  finally {
    change { if (alert.exists()) delete(alert) }
  }
}

enum class MainToolbarPopup { Settings }

class ShowOpts(val windowEntity: WindowEntity?)
