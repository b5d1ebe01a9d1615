// Stand-in for the host's process API: commands to a running process, and its output's cleanup.
package fleet.api

enum class ProcessCommand { Terminate, Kill }

private val windowsEscapes = Regex("\u001B\\[[0-9;?]*[A-Za-z]|\u001B\\][^\u0007]*\u0007")

/** Drops the terminal escape sequences that Windows consoles add to output. */
fun stripWindowsEscapes(text: String) = text.replace(windowsEscapes, "")
