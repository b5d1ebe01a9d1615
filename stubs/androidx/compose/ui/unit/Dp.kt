// Stand-in for the host's UI toolkit: sizes.
package androidx.compose.ui.unit

/**
 * Holds an Int, while Compose's Dp holds a Float.
 */
@JvmInline
value class Dp(val value: Int)

val Int.dp: Dp get() = Dp(this)
