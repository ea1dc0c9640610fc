/*
 * Puts the settings interline's prompt editor into the focus data under
 * FleetDataKeys.lastEditorEntity, so code reading that key gets this editor.
 */
package fleet.frontend.debug

import fleet.frontend.actions.FleetDataKeys
import noria.ui.core.FocusDataContext

internal class BreakpointRendererBreakpointSettingsInterlineEntityViewClosure1x1x2(val settingsInterlineEntity: BreakpointSettingsInterlineEntity) : (FocusDataContext) -> Unit {
  override fun invoke(focusData: FocusDataContext) {
    focusData.put(FleetDataKeys.lastEditorEntity, settingsInterlineEntity.promptEditor)
  }
}
