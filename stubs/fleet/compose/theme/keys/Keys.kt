// Stand-in for the host's themed UI components: colour and text style keys.
package fleet.compose.theme.keys

import noria.model.ThemeKey

object ThemeKeys {
  val textPrimary = ThemeKey("text.primary", "primary")
  val textTertiary = ThemeKey("text.tertiary", "dimmed")
}

enum class TextStyleKeys { default, small, medium, header2, header3SemiBold }
