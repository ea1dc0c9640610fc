package fleet.frontend.debug

import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers

internal object DebugVariablesView {
  val logger: KLogger = KLoggers.logger(DebugVariablesView::class)
}
