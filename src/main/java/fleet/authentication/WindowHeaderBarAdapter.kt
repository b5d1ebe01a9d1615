/*
 * Rendering runs the wrapped lambda with the Noria context as receiver and passes the shown-state
 * cell through unchanged.
 */
package fleet.authentication

import fleet.frontend.ui.layout.window.WindowHeaderBar
import kotlin.jvm.internal.FunctionAdapter
import noria.NoriaContext
import noria.StateCell

// Wraps a lambda as a WindowHeaderBar; equality and hash follow the wrapped function.
internal class WindowHeaderBarAdapter(
  private val function: (NoriaContext.(StateCell<Boolean>) -> Unit),
) : WindowHeaderBar, FunctionAdapter {
  override fun NoriaContext.render(shownState: StateCell<Boolean>) {
    function.invoke(this, shownState)
  }

  override fun getFunctionDelegate(): Function<*> = function

  /**
   * Any header bar that is also a FunctionAdapter counts as equal when the delegates match, not
   * only this class, and hashCode uses the same delegate so the two agree.
   */
  override fun equals(other: Any?): Boolean =
    other is WindowHeaderBar && other is FunctionAdapter && functionDelegate == other.functionDelegate

  override fun hashCode(): Int = functionDelegate.hashCode()
}
