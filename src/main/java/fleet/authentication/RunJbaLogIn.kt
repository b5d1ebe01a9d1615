/*
 * Wraps logInJbaAndInitUser as a suspend block over a CoroutineScope, so a caller can pass it
 * where such a block is expected; only the window manager and the window's id are passed on.
 */
package fleet.authentication

import fleet.common.oauth.OAuthResult
import kotlinx.coroutines.CoroutineScope
import noria.windowManagement.api.Window
import noria.windowManagement.api.WindowManager

/**
 * The login itself, run under the caller's timeout.
 */
internal class RunJbaLogIn(
  private val windowManager: WindowManager,
  private val window: Window,
) : suspend (CoroutineScope) -> OAuthResult {
  override suspend fun invoke(scope: CoroutineScope): OAuthResult = logInJbaAndInitUser(windowManager, window.id)
}
