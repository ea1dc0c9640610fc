/*
 * Publishes the held editor entity under the last editor entity key of the focus data context each
 * time it is invoked.
 */
package fleet.frontend.debug

import fleet.common.document.EditorEntity
import fleet.frontend.actions.FleetDataKeys
import noria.ui.core.FocusDataContext

internal class DebugVariablesViewEditCellRendererClosure2x2(private val dbEditor: EditorEntity) : (FocusDataContext) -> Unit {
  override fun invoke(focusData: FocusDataContext) {
    focusData.put(FleetDataKeys.lastEditorEntity, dbEditor)
  }
}
