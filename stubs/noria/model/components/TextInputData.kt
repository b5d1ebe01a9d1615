// Stand-in for the host's UI toolkit: the content of a text input.
package noria.model.components

data class TextInputData(val content: String, val enabled: Boolean = true, val singleLine: Boolean = true)
