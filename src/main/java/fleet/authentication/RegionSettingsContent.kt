/*
 * Builds the region settings panel as a column of two rows. The first row holds an explanatory
 * paragraph drawn in the theme's tertiary text colour. The second holds the shared "Learn more"
 * link.
 */
package fleet.authentication

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row

import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildThemedAnnotatedString
import fleet.compose.theme.getTheme
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.NoriaParagraphStyle

import noria.NoriaContext

internal val RegionSettingsContent: NoriaContext.() -> Unit = {
  val dimmed = getTheme()[ThemeKeys.textTertiary]
  Column {
    Row {
      // The multiline paragraph style lets this long sentence wrap across lines within the row.
      UiText(
        text = buildThemedAnnotatedString {
          text(
            "Select a region to ensure that licensing, AI Assistant, and other region-specific features work correctly.",
            color = dimmed,
          )
        },
        style = TextStyleKeys.default,
        paragraphStyle = NoriaParagraphStyle.multiline,
      )
    }
    Row {
      RegionLearnMoreLink()
    }
  }
}
