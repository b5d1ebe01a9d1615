// Stand-in for the host's icons: named keys, drawn as their names.
package fleet.frontend.icons

import noria.model.ThemeKey

object IconKeys {
  val settings = ThemeKey("icon.settings", "settings")
  val error = ThemeKey("icon.error", "error")
}
