// Stand-in for the host's UI foundation: how a dialog holds focus.
package fleet.compose.foundation.layout

enum class DialogFocusPolicy { MODAL, NON_MODAL }
