// Stand-in for the host's UI foundation: context actions, focus groups and focus data as modifier
// elements the host reads.
package fleet.compose.foundation

import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import noria.ClosureContext
import noria.FocusBinding
import noria.FocusData
import noria.FocusGroup
import noria.ReadScope
import noria.model.Action
import noria.model.DataKey

fun Modifier.contextActions(vararg actions: Action): Modifier = actions.fold(this) { m, a -> m.then(a) }

fun Modifier.defaultFocusOnEnter(requester: FocusRequester): Modifier = this

/** Marks a focus group; it is focused while the enclosing [focusBinding] reads [key]. */
fun Modifier.focusBindingGroup(key: Any): Modifier = then(FocusGroup(key))

/** Binds the focused group to a value: [read] gives the group's key, [write] is told of a new one. */
fun Modifier.focusBinding(read: ReadScope.() -> Any?, write: ClosureContext.(Any?) -> Unit): Modifier =
  then(FocusBinding(read, write))

class FocusDataContext {
  internal val values = mutableMapOf<Any, Any?>()

  fun <T> put(key: DataKey<T>, value: T) {
    values[key] = value
  }
}

/** Data the focused content offers to actions, such as their owner. */
fun Modifier.focusData(provider: (FocusDataContext) -> Unit): Modifier =
  then(FocusData(FocusDataContext().also(provider).values))
