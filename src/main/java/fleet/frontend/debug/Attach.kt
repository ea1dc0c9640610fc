package fleet.frontend.debug

import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers

internal object Attach {
  val logger: KLogger = KLoggers.logger(Attach::class)
}
