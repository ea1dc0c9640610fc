package fleet.frontend.debug

import androidx.compose.foundation.layout.RowScope

import noria.NoriaContext

/**
 * Runs a NoriaContext builder inside a Compose row by casting the row scope; the cast throws if
 * the scope is not a NoriaContext.
 */
internal class EvaluateExpressionViewMessagePaneClosure1x1(private val builder: NoriaContext.() -> Unit) : (RowScope) -> Unit {
  override fun invoke(row: RowScope) {
    builder(row as NoriaContext)
  }
}
