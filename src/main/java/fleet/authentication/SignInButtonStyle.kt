/*
 * Gives the sign-in button the primary button style. The style is computed inside its own
 * enter/exit scope pair on the given context and returned unchanged.
 */
package fleet.authentication

import fleet.compose.theme.components.ButtonStyle
import fleet.compose.theme.components.primaryButtonStyle
import noria.NoriaContext
import noria.impl.Runtime

internal object SignInButtonStyle : (NoriaContext) -> ButtonStyle {
  override fun invoke(cx: NoriaContext): ButtonStyle {
    Runtime.enterScope(cx, 32)
    val style: ButtonStyle = primaryButtonStyle(cx)
    Runtime.exitScope(cx)
    return style
  }
}
