// Stand-in for the host IDE: fleet.util.logging. Messages go to the host's log.
package fleet.util.logging

import fleet.host.HostRuntime
import kotlin.reflect.KClass

class KLogger(val name: String) {
  private fun log(level: String, t: Throwable?, message: Any?) {
    val line = "$level [$name] $message" + (t?.let { " (${it::class.simpleName}: ${it.message})" } ?: "")
    synchronized(HostRuntime.log) { HostRuntime.log.add(line) }
  }

  fun trace(message: () -> Any?) {}
  fun debug(message: () -> Any?) {}
  fun info(message: () -> Any?) = log("INFO", null, message())
  fun warn(message: () -> Any?) = log("WARN", null, message())
  fun error(t: Throwable?, message: Any? = null) = log("ERROR", t, message)
}

object KLoggers {
  fun logger(c: KClass<*>): KLogger = KLogger(c.simpleName ?: c.toString())
}

inline fun <reified T> logger(): KLogger = KLoggers.logger(T::class)
