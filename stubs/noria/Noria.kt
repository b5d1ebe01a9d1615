// Stand-in for the host's UI toolkit (noria): rendering records a plain tree of nodes that the
// host prints and drives; state cells live in slots kept per rendered root.
package noria

import androidx.compose.foundation.layout.LayoutScope
import androidx.compose.ui.Modifier
import kotlin.reflect.KClass
import noria.model.Action
import noria.model.components.TextInputData
import noria.ui.events.HandlerScope

interface ReadScope {
  fun <T> read(cell: StateCell<T>): T = cell.value
}

interface ClosureContext

interface NoriaContext : ReadScope, ClosureContext {
  fun <T> readNonReactive(cell: StateCell<T>): T = cell.value
  fun <T> getCurrent(local: CompositionLocal<T>): T = local.current
}

class StateCell<T>(initial: T) {
  @Volatile
  var value: T = initial

  @Synchronized
  fun update(f: (T) -> T) {
    value = f(value)
  }
}

fun <T> StateCell<T>.readNonReactive(): T = value

/** A state cell kept across renders of the same root, first filled by [init]. */
fun <T> state(init: () -> T): StateCell<T> = Ui.slot(init::class) { StateCell(init()) }

fun <T> memo(f: (NoriaContext) -> T): T = Ui.slot(f::class) { f(LayoutScope) }

class CompositionLocal<T>(private val default: () -> T) {
  @Suppress("UNCHECKED_CAST")
  val current: T get() = (Ui.locals[this] ?: default()) as T
}

/** Modifier elements the host acts on. */
class FocusGroup(val key: Any)
class FocusBinding(val read: ReadScope.() -> Any?, val write: ClosureContext.(Any?) -> Unit)
class FocusData(val values: Map<Any, Any?>)

/** One recorded element of a rendered view. */
class UiNode(val kind: String, val text: String = "", val modifier: Modifier = Modifier) {
  val children = mutableListOf<UiNode>()
  var enabled = true
  var focused = false
  var onClick: (HandlerScope.() -> Unit)? = null
  var input: StateCell<TextInputData>? = null
  var onCommit: (HandlerScope.(String) -> Unit)? = null
  var options: List<String> = emptyList()
  var onChoose: ((String) -> Unit)? = null
  var onFocus: (() -> Unit)? = null
  var focusKey: Any? = null
  val actions: List<Action> get() = modifier.elements.filterIsInstance<Action>()

  fun walk(): Sequence<UiNode> = sequenceOf(this) + children.asSequence().flatMap { it.walk() }
}

/** The recorder: the node being filled, the slots of the root being rendered, the locals. */
object Ui {
  val locals = mutableMapOf<CompositionLocal<*>, Any?>()
  private val slots = mutableMapOf<Any, MutableList<Pair<KClass<*>, Any?>>>()
  private var rootSlots = mutableListOf<Pair<KClass<*>, Any?>>()
  private var cursor = 0
  private val stack = ArrayDeque<UiNode>()

  @Synchronized
  fun render(root: Any, block: NoriaContext.() -> Unit): UiNode {
    val saved = Triple(rootSlots, cursor, stack.toList())
    rootSlots = slots.getOrPut(root) { mutableListOf() }
    cursor = 0
    stack.clear()
    val node = UiNode("root").also { stack.addLast(it) }
    try {
      LayoutScope.block()
    }
    finally {
      rootSlots = saved.first
      cursor = saved.second
      stack.clear()
      stack.addAll(saved.third)
    }
    return node
  }

  /** Forgets every slot and local, for a new host start. */
  @Synchronized
  fun reset() {
    slots.clear()
    locals.clear()
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> slot(key: KClass<*>, init: () -> T): T {
    val index = cursor++
    val slot = rootSlots.getOrNull(index)
    if (slot != null && slot.first == key) return slot.second as T
    val value = init()
    if (index < rootSlots.size) rootSlots[index] = key to value else rootSlots.add(key to value)
    return value
  }

  /** Adds a node under the current one and records [content] beneath it. */
  fun add(node: UiNode, content: (() -> Unit)? = null): UiNode {
    fun UiNode.binding() = modifier.elements.filterIsInstance<FocusBinding>().firstOrNull()
    node.binding()?.let { node.focusKey = it.read(LayoutScope) }
    node.modifier.elements.filterIsInstance<FocusGroup>().firstOrNull()?.let { group ->
      val bound = stack.lastOrNull { it.binding() != null } ?: return@let
      node.focused = bound.focusKey == group.key
      node.onFocus = { bound.binding()!!.write(LayoutScope, group.key) }
    }
    if (node.onFocus == null) node.onFocus = stack.lastOrNull { it.onFocus != null }?.onFocus
    (stack.lastOrNull() ?: error("nothing is being rendered")).children += node
    if (content != null) {
      stack.addLast(node)
      try {
        content()
      }
      finally {
        stack.removeLast()
      }
    }
    return node
  }
}
