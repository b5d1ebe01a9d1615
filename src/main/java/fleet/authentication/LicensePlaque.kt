/*
 * Declares a composable that renders a license plaque inside a NoriaContext.
 */
package fleet.authentication

import androidx.compose.runtime.Composable
import noria.NoriaContext

interface LicensePlaque {
  @Composable
  fun NoriaContext.render()
}
