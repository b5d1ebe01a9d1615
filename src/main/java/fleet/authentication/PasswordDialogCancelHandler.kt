/*
 * Cancels the password dialog: in a saga on the plugin scope, it first cancels the dialog data,
 * then deletes the dialog entity in a change block.
 */
package fleet.authentication

import fleet.frontend.layout.DialogEntity
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.ui.events.HandlerScope

internal class PasswordDialogCancelHandler(
  private val pluginScope: PluginScope,
  private val dialogData: PasswordDialogDataEntity,
  private val dialog: DialogEntity<PasswordDialogDataEntity>,
) : Function1<HandlerScope, Unit> {
  public override fun invoke(scope: HandlerScope) {
    pluginScope.saga {
      // The data is cancelled before its dialog entity is deleted.
      dialogData.cancel()
      change {
        delete(dialog)
      }
    }
  }
}
