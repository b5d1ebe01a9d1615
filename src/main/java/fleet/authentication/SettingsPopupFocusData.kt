/*
 * Puts the settings popup action owner id under the action owner key of the focus data it
 * receives.
 */
package fleet.authentication

import fleet.compose.foundation.FocusDataContext
import noria.model.CommonDataKeys

internal object SettingsPopupFocusData : (FocusDataContext) -> Unit {
  override fun invoke(focusData: FocusDataContext) {
    focusData.put(CommonDataKeys.actionOwner, SettingsPopupActionOwnerId)
  }
}
