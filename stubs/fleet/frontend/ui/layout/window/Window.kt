// Stand-in for the host's window header: the bars and popups plug-ins add to it, and its popup
// buttons.
package fleet.frontend.ui.layout.window

import fleet.frontend.layout.MainToolbarPopup
import fleet.frontend.layout.WindowEntity
import fleet.kernel.plugins.ContributionScope
import noria.CompositionLocal
import noria.NoriaContext
import noria.StateCell
import noria.Ui
import noria.UiNode
import noria.model.ThemeKey
import noria.ui.components.PopupPosition

/** A bar in the window header, shown while its [shownState] is true. */
interface WindowHeaderBar {
  fun NoriaContext.render(shownState: StateCell<Boolean>)
}

/** Content the window header always shows, such as its widgets. */
interface WindowHeaderPopup {
  fun NoriaContext.render()
}

val localWindowEntity = CompositionLocal<WindowEntity> { error("no window is being rendered") }

sealed interface HeaderPopupButtonModel {
  class ControlCenterPopup(val popup: MainToolbarPopup) : HeaderPopupButtonModel
  class InPlacePopup(val isOpen: StateCell<Boolean>, val position: PopupPosition, val exclusivityGroupId: Any) : HeaderPopupButtonModel
}

/** A header button; an in-place popup opens under it with [content] while its state is true. */
fun headerPopupButton(context: NoriaContext, icon: ThemeKey<String>, content: (NoriaContext) -> Unit, text: String,
                      model: HeaderPopupButtonModel) {
  val isOpen = (model as? HeaderPopupButtonModel.InPlacePopup)?.isOpen
  Ui.add(UiNode("button", "[${icon.default}] $text").apply { onClick = { isOpen?.update { !it } } })
  if (isOpen?.value == true) Ui.add(UiNode("popup")) { content(context) }
}

fun ContributionScope.windowHeaderBar(bar: WindowHeaderBar) {
  contributions += bar
}

fun ContributionScope.windowHeaderPopup(popup: WindowHeaderPopup) {
  contributions += popup
}
