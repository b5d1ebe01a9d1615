// Stand-in for the host's frontend actions: the window an action came from.
package fleet.frontend.actions

import fleet.frontend.layout.WindowEntity
import fleet.kernel.plugins.ContributionScope
import noria.model.Action
import noria.model.ActionContext
import noria.model.Actions

fun ActionContext.getWindowEntity(): WindowEntity? = windowEntity

fun ContributionScope.action(action: Action) {
  Actions.registered[action.id] = action
  contributions += action
}
