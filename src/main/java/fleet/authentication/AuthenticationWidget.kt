/*
 * Renders a settings button with a gear icon that opens a profile popup for the given user. It
 * first chooses how the popup is hosted from the toolbar style in the context. It then wraps the
 * popup content in a closure keyed by the user and the state cell, and passes both to
 * headerPopupButton. The in-place popup's open state is the shared state cell passed in.
 */
package fleet.authentication

import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.MainToolbarPopup
import fleet.frontend.ui.layout.window.HeaderPopupButtonModel
import fleet.frontend.ui.layout.window.headerPopupButton
import noria.NoriaContext
import noria.StateCell
import noria.impl.Runtime
import noria.ui.components.IslandsLayoutLocals
import noria.ui.components.MainToolbar
import noria.ui.components.PopupDirection
import noria.ui.components.PopupPosition
import noria.ui.components.rememberPopupExclusivityGroupId

internal class AuthenticationWidget(
  private val showProfilePopupState: StateCell<Boolean>,
  private val user: JbaUser,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    // The new toolbar hosts settings in the control center; otherwise the popup opens in place.
    val headerPopupButtonModel: HeaderPopupButtonModel =
      if (context.getCurrent(IslandsLayoutLocals.LocalMainToolbarStyle) == MainToolbar.New) {
        HeaderPopupButtonModel.ControlCenterPopup(popup = MainToolbarPopup.Settings)
      } else {
        // Only the in-place branch needs an exclusivity group id, so it is remembered inside its
        // own scope pair. The control-center branch skips this step.
        Runtime.enterScope(context, 5)
        val exclusivityGroupId = rememberPopupExclusivityGroupId(context)
        Runtime.exitScope(context)
        HeaderPopupButtonModel.InPlacePopup(
          isOpen = showProfilePopupState,
          position = PopupPosition(direction = PopupDirection.RightToLeft),
          exclusivityGroupId = exclusivityGroupId,
        )
      }
    Runtime.enterScope(context, 7)
    // Both values the lambda captures are handed to Runtime.closure as its keys.
    val closureKeys: Array<out Any> = arrayOf<Any>(user, showProfilePopupState)
    val profilePopupContent: (NoriaContext) -> Unit = { popupContext: NoriaContext ->
      Runtime.enterScope(popupContext, 6)
      profilePopup(popupContext, user, showProfilePopupState)
      Runtime.exitScope(popupContext)
    }
    val function = Runtime.closure(closureKeys, profilePopupContent) as (NoriaContext) -> Unit
    headerPopupButton(
      context,
      IconKeys.settings,
      function,
      "Settings",
      model = headerPopupButtonModel,
    )
    Runtime.exitScope(context)
  }
}
