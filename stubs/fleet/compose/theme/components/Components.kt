// Stand-in for the host's themed UI components: texts, buttons, icons and menu items, recorded
// as nodes with their handlers.
package fleet.compose.theme.components

import androidx.compose.ui.Modifier
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import noria.NoriaContext
import noria.Ui
import noria.UiNode
import noria.model.ActionContext
import noria.model.ThemeKey
import noria.ui.events.HandlerScope

fun UiText(text: String, modifier: Modifier = Modifier, color: String? = null, style: TextStyleKeys = TextStyleKeys.default,
           textStyle: TextStyleKeys = style, paragraphStyle: NoriaParagraphStyle = NoriaParagraphStyle.singleLine) {
  Ui.add(UiNode("text", if (color == null || color == "primary") text else "($color) $text", modifier))
}

class ThemedStringBuilder {
  internal val text = StringBuilder()

  fun text(part: String, color: String? = null) {
    text.append(part)
  }
}

fun buildThemedAnnotatedString(build: ThemedStringBuilder.() -> Unit): String = ThemedStringBuilder().apply(build).text.toString()

class ButtonStyle(val name: String)

fun primaryButtonStyle(cx: NoriaContext) = ButtonStyle("primary")

/** A button; the handler may come as onPress, commit or onClick, as callers name it. */
fun Button(text: String, modifier: Modifier = Modifier, enabled: Boolean = true, style: ButtonStyle? = null,
           onPress: (HandlerScope.() -> Unit)? = null, commit: (HandlerScope.() -> Unit)? = null,
           onClick: (HandlerScope.() -> Unit)? = null) {
  Ui.add(UiNode("button", if (style == null) text else "$text (${style.name})", modifier).apply {
    this.enabled = enabled
    this.onClick = onPress ?: commit ?: onClick
  })
}

fun PrimaryButton(text: String, enabled: Boolean = true, onPress: (HandlerScope.() -> Unit)? = null,
                  commit: (HandlerScope.() -> Unit)? = null) =
  Button(text, enabled = enabled, style = ButtonStyle("primary"), onPress = onPress, commit = commit)

fun Icon(key: ThemeKey<String>) {
  Ui.add(UiNode("icon", key.default))
}

fun MenuItem(text: String, icon: ThemeKey<String>? = null, onClick: (ActionContext) -> Unit) {
  Ui.add(UiNode("item", if (icon == null) text else "[${icon.default}] $text").apply { this.onClick = { onClick(actionContext) } })
}
