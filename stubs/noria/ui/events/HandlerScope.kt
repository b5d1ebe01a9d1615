// Stand-in for the host's UI toolkit: what an event handler runs in.
package noria.ui.events

import noria.model.ActionContext

class HandlerScope(val actionContext: ActionContext)
