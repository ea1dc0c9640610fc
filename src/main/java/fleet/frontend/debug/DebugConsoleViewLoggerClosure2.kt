/*
 * Supplies a logger keyed to the DebugConsoleEntity class, and it takes no input.
 */
package fleet.frontend.debug

import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers

internal object DebugConsoleViewLoggerClosure2 : () -> KLogger {
  override fun invoke(): KLogger = KLoggers.logger(DebugConsoleEntity::class)
}
