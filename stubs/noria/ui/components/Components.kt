// Stand-in for the host's UI toolkit: text inputs and popup helpers.
package noria.ui.components

import androidx.compose.ui.Modifier
import noria.CompositionLocal
import noria.NoriaContext
import noria.StateCell
import noria.Ui
import noria.UiNode
import noria.model.components.TextInputData
import noria.state
import noria.ui.events.HandlerScope

/**
 * TextInput records an input node that holds the state cell and commit handler, and the popup
 * group id is an object kept in a state slot.
 */
fun createTextInputData(content: String, enabled: Boolean = true, singleLine: Boolean = true) =
  TextInputData(content, enabled, singleLine)

class TextInputModel(val textData: StateCell<TextInputData>, val onCommit: (HandlerScope.(String) -> Unit)?)

fun textInputModel(textData: StateCell<TextInputData>, onCommit: (HandlerScope.(String) -> Unit)? = null) =
  TextInputModel(textData, onCommit)

fun TextInput(model: TextInputModel, modifier: Modifier = Modifier) {
  val data = model.textData.value
  Ui.add(UiNode("input", data.content, modifier).apply {
    enabled = data.enabled
    input = model.textData
    onCommit = model.onCommit
  })
}

enum class PopupDirection { LeftToRight, RightToLeft }

class PopupPosition(val direction: PopupDirection = PopupDirection.LeftToRight)

enum class MainToolbar { Old, New }

object IslandsLayoutLocals {
  val LocalMainToolbarStyle = CompositionLocal { MainToolbar.Old }
}

fun rememberPopupExclusivityGroupId(context: NoriaContext): Any = state { Any() }.value
