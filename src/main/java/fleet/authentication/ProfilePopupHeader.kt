/*
 * Builds the top of the profile popup. It shows the user's name and email with no id string, then
 * runs every registered license plaque renderer.
 */
package fleet.authentication

import androidx.compose.foundation.layout.ColumnScope
import noria.NoriaContext
import noria.impl.Runtime

internal class ProfilePopupHeader(
  private val user: JbaUser,
) : (ColumnScope) -> Unit {
  override fun invoke(columnScope: ColumnScope) {
    // The column scope is also the Noria context the content renders into.
    val context: NoriaContext = columnScope as NoriaContext
    Runtime.enterScope(context, 14)
    userInformation(context, userName = user.name, userEmail = user.email, userIdString = null)
    Runtime.exitScope(context)
    // Sorting by key gives the plaques a fixed order. Each renderer runs inside its own enter/exit
    // scope pair.
    for (entry in FleetLicensePlaqueRenderer.all().sortedBy(FleetLicensePlaqueRenderer::key)) {
      Runtime.enterScope(context, 15)
      with(entry.renderer) { context.render() }
      Runtime.exitScope(context)
    }
  }
}
