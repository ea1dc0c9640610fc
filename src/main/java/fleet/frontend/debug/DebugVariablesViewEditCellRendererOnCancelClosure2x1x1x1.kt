/*
 * Cleans up inside a shared change scope when editing a bound watch is cancelled.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.exists
import fleet.common.debug.BoundDebugWatchEntity
import fleet.common.document.DocumentEntity
import fleet.kernel.SharedChangeScope

internal class DebugVariablesViewEditCellRendererOnCancelClosure2x1x1x1(
  private val boundWatch: BoundDebugWatchEntity,
  private val document: DocumentEntity,
) : (SharedChangeScope) -> Unit {
  override fun invoke(scope: SharedChangeScope) {
    // A watch whose expression is still blank is removed as well, while the document is deleted in
    // every case.
    if (boundWatch.exists() && boundWatch.debugWatchEntity.expression.isBlank())
      scope.delete(boundWatch.debugWatchEntity)
    scope.delete(document)
  }
}
