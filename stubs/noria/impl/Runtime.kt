// Stand-in for the host's UI toolkit: the compiled-composition runtime entry points.
package noria.impl

import noria.NoriaContext

object Runtime {
  fun enterScope(cx: NoriaContext, id: Int) {}
  fun exitScope(cx: NoriaContext) {}
  fun closure(keys: Array<out Any>, function: Any): Any? = function
}
