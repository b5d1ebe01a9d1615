// Stand-in for the host's window manager: its windows, and the pages it was asked to open.
package noria.windowManagement.api

import kotlin.coroutines.CoroutineContext

class Window(val id: Long)

class WindowManager : CoroutineContext.Element {
  val windows = mutableListOf<Window>()
  val openedUrls = mutableListOf<String>()

  fun window(id: Long): Window = windows.first { it.id == id }

  fun openUrl(windowId: Long, url: String) {
    openedUrls += url
    println("[browser] window $windowId opens $url")
  }

  override val key get() = Key

  companion object Key : CoroutineContext.Key<WindowManager>
}
