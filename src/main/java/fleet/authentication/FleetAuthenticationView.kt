/*
 * Renders the authentication parts of the window header from the current JetBrains Account status.
 * While the status is not Authenticated, it shows the sign-in advice. While it is Authenticated,
 * it shows a widget whose popup lists extension items followed by fixed menu entries. The popup's
 * visibility lives in a Boolean state cell, and each menu item sets that cell to false before
 * running its action. userInformation renders a name and email column plus an optional id line.
 */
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
  // Any status other than Authenticated shows the advice, and the passed state cell is handed on
  // to its content.
  if (jbaAuthenticationStatus() !is JbaAuthenticationStatus.Authenticated) {
    Column(content = SignInAdviceContent(popupState))
  }
}

/**
 * The header widget of the signed-in user: the Settings button with the profile popup.
 */
internal fun NoriaContext.authenticationPopup() {
  // Returns without drawing unless the status is Authenticated, so for one status value this and
  // signInAdvice never both draw.
  val user = (jbaAuthenticationStatus() as? JbaAuthenticationStatus.Authenticated)?.user ?: return
  // The state cell belongs to this composition point and starts from ProfilePopupInitialState; it
  // is passed to the widget together with the user.
  val showProfilePopupState = state(ProfilePopupInitialState)
  AuthenticationWidget(showProfilePopupState, user)(this)
}

internal fun profilePopup(context: NoriaContext, user: JbaUser, showProfilePopupState: StateCell<Boolean>) {
  // Read during composition, because the click lambdas below run later, outside of it.
  val pluginScope = LocalPluginScope.current
  // Each item closes the popup before it acts.
  fun item(text: String, icon: ThemeKey<String>? = null, onClick: (ActionContext) -> Unit) =
    MenuItem(text, icon) { ctx ->
      showProfilePopupState.update { false }
      onClick(ctx)
    }
  Column(Modifier.focusData(SettingsPopupFocusData)) {
    Column(content = ProfilePopupHeader(user))
    // Extension entries come first, in the order all() returns them, and each one performs its own
    // trigger action.
    for (extension in AuthenticationWidgetItemExtensionEntity.all()) {
      item(extension.name, extension.icon) { ctx -> performAction(ctx, extension.trigger) }
    }
    item("Settings", onClick = OpenSettingsMenuAction)
    item("Keymap", onClick = OpenKeymapMenuAction)
    item("Theme", onClick = OpenThemeMenuAction)
    item("Plugins", onClick = OpenPluginsMenuAction)
    // Opening toolchain settings is launched as a coroutine in the plug-in scope instead of
    // running inside the click.
    item("Toolchains") { ctx -> pluginScope.launch(block = OpenToolchainsSettings(ctx)) }
    // The window entity is read here, during composition, and is passed to the log-out action
    // together with the user.
    item("Log Out", onClick = LogOutMenuAction(pluginScope, localWindowEntity.current, user))
  }
}

internal fun userInformation(context: NoriaContext, userName: String, userEmail: String, userIdString: String?) {
  Column(content = UserNameAndEmail(userName, userEmail))
  // No id line is drawn when the id string is null.
  userIdString?.let { UiText(it) }
}
