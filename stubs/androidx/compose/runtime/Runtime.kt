// Stand-in for the host's UI toolkit (its compose runtime): annotations, remembered values, flows.
package androidx.compose.runtime

import kotlinx.coroutines.flow.StateFlow
import noria.Ui

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.TYPE, AnnotationTarget.PROPERTY_GETTER)
annotation class Composable

fun <T> remember(init: () -> T): T = Ui.slot(init::class, init)

class State<T>(private val flow: StateFlow<T>) {
  val value: T get() = flow.value
}

/** Each render records the flow's value at that moment. */
fun <T> StateFlow<T>.noriaCollectAsState(): State<T> = State(this)
