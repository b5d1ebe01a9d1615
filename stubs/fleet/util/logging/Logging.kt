// Stand-in for the host's logging: lines go to standard error.
package fleet.util.logging

import kotlin.reflect.KClass

class KLogger(private val name: String) {
  private fun log(level: String, throwable: Throwable?, message: () -> Any?) {
    System.err.println("[$level] $name: ${message()}" + (throwable?.let { " ($it)" } ?: ""))
  }

  fun trace(message: () -> Any?) = log("trace", null, message)
  fun warn(message: () -> Any?) = log("warn", null, message)
  fun error(message: () -> Any?) = log("error", null, message)
  fun error(throwable: Throwable?, message: () -> Any?) = log("error", throwable, message)
}

object KLoggers {
  fun logger(kclass: KClass<*>) = KLogger(kclass.simpleName ?: "?")
}

inline fun <reified T : Any> logger() = KLoggers.logger(T::class)
