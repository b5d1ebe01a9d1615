/*
 * Sets up the authentication plug-in when the kernel loads it. One status entity is created first
 * and is shared by the login action's flow and by the final restore step. At click time, the login
 * action takes the window manager from the plug-in scope's coroutine context and takes the current
 * window. It then launches the login flow in the plug-in scope rather than in the callback. The
 * header bar, header popup and both dialog views are contributed before the stored user is read,
 * so the restored user is written last, in its own change.
 */
package fleet.authentication

import fleet.frontend.actions.action
import fleet.frontend.actions.getWindowEntity
import fleet.frontend.layout.dialogView
import fleet.frontend.ui.layout.window.windowHeaderBar
import fleet.frontend.ui.layout.window.windowHeaderPopup
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.entityTypes
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.model.buildAction
import noria.windowManagement.api.WindowManager

/**
 * The plug-in's start: registers its entity types, action, settings, events and views, then
 * restores the last signed-in account.
 */
class AuthenticationPlugin : Plugin {
  override suspend fun ContributionScope.load(pluginScope: PluginScope) {
    entityTypes(GitAccountDataEntityTypeProvider, GithubTokenDialogEntityTypeProvider, JbaAuthenticationEntityTypeProvider,
                FleetAuthenticationViewEntityTypeProvider, PasswordDialogDataEntityEntityTypeProvider)
    // Created before the action is built because the callback captures this entity; the restore
    // step at the end writes to the same entity.
    val authenticationStatusEntity = change { new(JbaAuthenticationStatusEntity) }
    action(buildAction(AuthenticationActionId.JBALogIn, "Log In to JetBrains Account") {
      callback {
        // Throws IllegalStateException when the plug-in scope's context has no WindowManager or
        // when the action runs without a window entity.
        val windowManager = checkNotNull(pluginScope.coroutineContext[WindowManager]) { "no window manager" }
        val window = windowManager.window(checkNotNull(getWindowEntity()) { "log in needs a window" }.windowId)
        pluginScope.launch(block = JbaLogInFlow(jbaAuthenticationStatus(), pluginScope,
                                                authenticationStatusEntity, windowManager, window))
      }
    })
    registerUserAccountSettings(pluginScope)
    registerLicenseEvents()
    windowHeaderBar(WindowHeaderBarAdapter { shownState -> signInAdvice(shownState) })
    windowHeaderPopup(WindowHeaderPopupAdapter { authenticationPopup() })
    dialogView(PasswordDialogKey, NoriaContext::passwordDialogView)
    dialogView(GithubTokenDialogKey, NoriaContext::renderGithubTokenDialog)
    // The result, which may be null, is set on the status entity after everything else is
    // registered; AuthenticationPluginTest checks both a restored account and a start where
    // nothing is restored.
    val user = tryToRecoverJbaUserFromStorage()
    change { set(authenticationStatusEntity, JbaAuthenticationStatusEntity.userAttr, user) }
  }
}
