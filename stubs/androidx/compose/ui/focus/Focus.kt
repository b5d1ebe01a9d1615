// Stand-in for the host's UI toolkit: focus requests; layout only, the host keeps no focus here.
package androidx.compose.ui.focus

import androidx.compose.ui.Modifier

class FocusRequester

fun Modifier.focusRequester(requester: FocusRequester): Modifier = this
