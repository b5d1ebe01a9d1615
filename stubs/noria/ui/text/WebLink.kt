// Stand-in for the host's UI toolkit: a link to a web page, recorded with its address.
package noria.ui.text

import noria.UiNode
import noria.Ui

fun WebLink(url: String, text: String) {
  Ui.add(UiNode("link", "$text <$url>"))
}
