// Stand-in for the host's themed UI components: the theme answers each key with its default.
package fleet.compose.theme

import androidx.compose.ui.Modifier
import noria.model.ThemeKey

class Theme {
  operator fun <T> get(key: ThemeKey<T>): T = key.default
}

@get:JvmName("themeInstance")
val theme = Theme()

fun getTheme(): Theme = theme

fun Modifier.markTestSubtree(name: String): Modifier = this
