// Stand-in for the host's themed UI components: the frame of a dialog, layout only.
package fleet.compose.theme.layout

import androidx.compose.ui.Modifier

fun Modifier.topDialog(): Modifier = this
