/*
 * Rendering runs the wrapped lambda with the Noria context as its receiver and no other arguments.
 */
package fleet.authentication

import fleet.frontend.ui.layout.window.WindowHeaderPopup
import kotlin.jvm.internal.FunctionAdapter
import noria.NoriaContext

// Wraps a lambda as a WindowHeaderPopup; equality and hash follow the wrapped function.
internal class WindowHeaderPopupAdapter(
  private val function: (NoriaContext.() -> Unit),
) : WindowHeaderPopup, FunctionAdapter {
  override fun NoriaContext.render() {
    function.invoke(this)
  }

  override fun getFunctionDelegate(): Function<*> = function

  /**
   * Any header popup that is also a FunctionAdapter counts as equal when the delegates match, and
   * hashCode uses the same delegate so the two agree.
   */
  override fun equals(other: Any?): Boolean =
    other is WindowHeaderPopup && other is FunctionAdapter && functionDelegate == other.functionDelegate

  override fun hashCode(): Int = functionDelegate.hashCode()
}
