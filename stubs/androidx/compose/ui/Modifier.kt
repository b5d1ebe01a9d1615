// Stand-in for the host's UI toolkit: modifiers are lists of elements the host may act on.
package androidx.compose.ui

interface Modifier {
  val elements: List<Any> get() = emptyList()

  fun then(element: Any): Modifier = Elements(elements + element)

  companion object : Modifier

  private class Elements(override val elements: List<Any>) : Modifier
}

enum class Alignment { Start, End }
