package fleet.frontend.debug

import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers

/**
 * Supplies a KLoggers logger named after EvaluateExpressionPopupEntity's class.
 */
internal object EvaluateExpressionViewLoggerClosure2 : () -> KLogger {
  override fun invoke(): KLogger = KLoggers.logger(EvaluateExpressionPopupEntity::class)
}
