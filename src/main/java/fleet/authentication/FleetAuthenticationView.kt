package fleet.authentication

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.Modifier
import fleet.compose.foundation.focusData
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.components.UiText
import fleet.frontend.LocalPluginScope
import fleet.frontend.ui.layout.window.localWindowEntity
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.StateCell
import noria.model.ActionContext
import noria.model.ThemeKey
import noria.model.performAction
import noria.state

/**
 * The header bar's sign-in advice, shown while nobody is signed in.
 */
internal fun NoriaContext.signInAdvice(popupState: StateCell<Boolean>) {
  if (jbaAuthenticationStatus() !is JbaAuthenticationStatus.Authenticated) {
    Column(content = FleetAuthenticationViewSignInAdviceClosure1x1(popupState))
  }
}

/**
 * The header widget of the signed-in user: the Settings button with the profile popup.
 */
internal fun NoriaContext.authenticationPopup() {
  val user = (jbaAuthenticationStatus() as? JbaAuthenticationStatus.Authenticated)?.user ?: return
  val showProfilePopupState = state(FleetAuthenticationViewAuthenticationPopupShowProfilePopupStateClosure)
  FleetAuthenticationViewAuthenticationWidgetClosure(showProfilePopupState, user)(this)
}

internal fun profilePopup(context: NoriaContext, user: JbaUser, showProfilePopupState: StateCell<Boolean>) {
  val pluginScope = LocalPluginScope.current
  // Each item closes the popup before it acts.
  fun item(text: String, icon: ThemeKey<String>? = null, onClick: (ActionContext) -> Unit) =
    MenuItem(text, icon) { ctx ->
      showProfilePopupState.update { false }
      onClick(ctx)
    }
  Column(Modifier.focusData(FleetAuthenticationViewProfilePopupClosure)) {
    Column(content = FleetAuthenticationViewProfilePopupClosure3x1(user))
    for (extension in AuthenticationWidgetItemExtensionEntity.all()) {
      item(extension.name, extension.icon) { ctx -> performAction(ctx, extension.trigger) }
    }
    item("Settings", onClick = FleetAuthenticationViewSettingsKeymapThemeMenuItemsClosure)
    item("Keymap", onClick = FleetAuthenticationViewSettingsKeymapThemeMenuItemsClosure2)
    item("Theme", onClick = FleetAuthenticationViewSettingsKeymapThemeMenuItemsClosure3)
    item("Plugins", onClick = FleetAuthenticationViewSettingsKeymapThemeMenuItemsClosure4)
    item("Toolchains") { ctx -> pluginScope.launch(block = FleetAuthenticationViewSettingsKeymapThemeMenuItemsClosure6x1x1(ctx)) }
    item("Log Out", onClick = FleetAuthenticationViewProfilePopupItemsClosure1x1(pluginScope, localWindowEntity.current, user))
  }
}

internal fun userInformation(context: NoriaContext, userName: String, userEmail: String, userIdString: String?) {
  Column(content = FleetAuthenticationViewUserInformationClosure1x1(userName, userEmail))
  userIdString?.let { UiText(it) }
}
