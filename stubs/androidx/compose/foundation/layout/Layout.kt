// Stand-in for the host's UI toolkit: layout containers nest the nodes recorded inside them;
// sizes, paddings and arrangements only shape the layout, which the host does not draw.
package androidx.compose.foundation.layout

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import noria.NoriaContext
import noria.Ui
import noria.UiNode

interface ColumnScope : NoriaContext
interface RowScope : NoriaContext

/** The one scope every container hands its content. */
object LayoutScope : ColumnScope, RowScope

class Arrangement private constructor() {
  companion object {
    val Top = Arrangement()
    val SpaceBetween = Arrangement()
    fun spacedBy(space: Dp, alignment: Alignment = Alignment.Start) = Arrangement()
  }
}

fun Column(modifier: Modifier = Modifier, verticalArrangement: Arrangement = Arrangement.Top,
           horizontalAlignment: Alignment = Alignment.Start, focusable: Boolean = false, content: ColumnScope.() -> Unit) {
  Ui.add(UiNode("column", modifier = modifier)) { LayoutScope.content() }
}

fun Column(modifier: Modifier = Modifier, fillMaxWidth: Boolean, content: ColumnScope.() -> Unit) =
  Column(modifier, content = content)

fun Row(modifier: Modifier = Modifier, horizontalArrangement: Arrangement = Arrangement.Top, content: RowScope.() -> Unit) {
  Ui.add(UiNode("row", modifier = modifier)) { LayoutScope.content() }
}

/**
 * Records no node, unlike Compose, where a Spacer takes layout space.
 */
fun Spacer(modifier: Modifier) {}

fun Modifier.fillMaxWidth(): Modifier = this
fun Modifier.height(height: Dp): Modifier = this
fun Modifier.size(size: Dp): Modifier = this
fun Modifier.padding(all: Dp): Modifier = this
fun Modifier.padding(horizontal: Dp, vertical: Dp): Modifier = this
