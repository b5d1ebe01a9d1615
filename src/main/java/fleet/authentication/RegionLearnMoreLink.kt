/*
 * Row content lambda rendering a "Learn more" link to region documentation.
 */
package fleet.authentication

import androidx.compose.foundation.layout.RowScope

import noria.ui.text.WebLink

internal val RegionLearnMoreLink: RowScope.() -> Unit = {
  WebLink(url = REGION_DOCUMENTATION_URL, text = "Learn more")
}
