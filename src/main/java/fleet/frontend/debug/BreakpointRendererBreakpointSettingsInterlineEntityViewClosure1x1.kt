/*
 * Renders one breakpoint-settings row: a single-choice segmented button row whose selection is
 * kept in remembered state, then a code-styled text input for the interline entity's prompt
 * editor. The editor model, the editor data and the daemon subscription are all taken from that
 * same promptEditor entity.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import fleet.compose.theme.components.segmented.SingleChoiceSegmentedButtonRow
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.frontend.ui.editor.editorData
import fleet.frontend.ui.editor.editorModel
import fleet.frontend.ui.editor.previewEditorSettings
import fleet.frontend.ui.editor.subscribeToDaemon
import fleet.frontend.ui.editor.toEditorSettingsKey
import fleet.kernel.plugins.PluginScope
import fleet.util.openmap.OpenMap
import fleet.util.openmap.plus
import noria.NoriaContext
import noria.remember
import noria.ui.components.TextInput
import noria.ui.components.TextInputTextStyle
import noria.ui.components.editor.CaretRenderers
import noria.ui.components.innerTextInputStyle
import noria.ui.core.focusData

internal class BreakpointRendererBreakpointSettingsInterlineEntityViewClosure1x1(
    private val settingsInterlineEntity: BreakpointSettingsInterlineEntity,
    private val pluginScope: PluginScope
) : (RowScope) -> Unit {
    override fun invoke(rowScope: RowScope) {
        // The RowScope passed in must also be a NoriaContext, or the cast throws
        // ClassCastException; remember, theme and the editor helpers below all run in that
        // context.
        with(rowScope as NoriaContext) {
            // Remembered so the selection survives recomposition; it starts at -1, below any
            // zero-based index, and is handed to the button row's content closure.
            val selectedIndex = remember { mutableStateOf(-1) }
            SingleChoiceSegmentedButtonRow(
                checkedBackgroundColor = theme[ThemeKeys.iconBackgroundRed],
                content = BreakpointRendererBreakpointSettingsInterlineEntityViewClosure1x1x1(selectedIndex)
            )

            // Comes from the same promptEditor entity as the editor data below, so the document
            // and its rendering settings stay paired.
            val promptEditorDocument = editorModel(settingsInterlineEntity.promptEditor, pluginScope, true)

            // Preview settings plus a forced vertical scrollbar and a vertical caret
            val promptEditorData = editorData(settingsInterlineEntity.promptEditor, theme, previewEditorSettings + OpenMap {
                this[EditorRenderingSettingsKeys.alwaysShowVerticalScrollbar.toEditorSettingsKey()] = false
                this[EditorRenderingSettingsKeys.caretShape.toEditorSettingsKey()] = CaretRenderers.Vertical
            })
            subscribeToDaemon(settingsInterlineEntity.promptEditor)
            // The focus data closure gets the whole settings entity, not just its editor.
            TextInput(promptEditorDocument,
                      promptEditorData,
                      true,
                      Modifier.fillMaxSize().focusData(BreakpointRendererBreakpointSettingsInterlineEntityViewClosure1x1x2(settingsInterlineEntity)),
                      style = innerTextInputStyle().copy(textStyle = TextInputTextStyle.Code))
        }
    }
}
