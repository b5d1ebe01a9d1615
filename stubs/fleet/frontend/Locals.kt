// Stand-in for the host's frontend: the plug-in scope of the view being rendered, under both of
// the names the callers use.
package fleet.frontend

import fleet.kernel.plugins.PluginScope
import noria.CompositionLocal

val LocalPluginScope = CompositionLocal<PluginScope> { error("no plug-in scope is being rendered") }

@get:JvmName("localPluginScopeAlias")
val localPluginScope = LocalPluginScope
