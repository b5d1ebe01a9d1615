/*
 * Holds a lazily created plugin logger and the action owner id for the settings popup.
 */
package fleet.authentication

import fleet.util.logging.KLoggers
import noria.model.ActionOwnerId

internal val pluginLogger by lazy { KLoggers.logger(AuthenticationPlugin::class) }

val SettingsPopupActionOwnerId = ActionOwnerId("Settings Popup")
