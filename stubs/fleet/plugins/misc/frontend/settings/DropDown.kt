// Stand-in for the host's settings widgets: a dropdown recorded with its options and selection.
package fleet.plugins.misc.frontend.settings

import fleet.kernel.plugins.PluginScope
import fleet.frontend.LocalPluginScope
import kotlinx.coroutines.launch
import noria.Ui
import noria.UiNode

fun <T> dropDownListWithCustomMapping(name: String, matcher: String, options: Map<T, String>, enabled: () -> Boolean,
                                      labelProvider: () -> T, onChange: suspend (T) -> Unit) {
  val scope: PluginScope = LocalPluginScope.current
  Ui.add(UiNode("dropdown", "$name: ${options[labelProvider()]}").apply {
    this.enabled = enabled()
    this.options = options.values.toList()
    onChoose = { label -> options.entries.firstOrNull { it.value == label }?.let { scope.launch { onChange(it.key) } } }
  })
}
