/*
 * Renders one debug notebook input: it installs Confirm, ArrowUp and ArrowDown actions around a
 * progress-indicator box, shows the input's evaluation state in that indicator, and builds the
 * editor theme, model and data cell that a consumer closure then renders. The arrow actions call
 * the functions passed to the constructor, while Confirm uses a fixed perform object. A
 * remembered, nullable focus flag is shared by the data-cell closure, the side effect and the
 * consumer closure. The side effect runs on every pass where that flag is not true.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.runtime.CellConsumer
import fleet.compose.runtime.rememberCell
import fleet.compose.theme.Theme
import fleet.compose.theme.components.progressIndicators.ProgressIndicatorBox
import fleet.compose.theme.components.progressIndicators.ProgressState
import fleet.compose.theme.components.progressIndicators.setState
import fleet.frontend.ui.editor.editorModel
import fleet.frontend.ui.triggers.DebugNotebookActionIds
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.CoroutineScope
import noria.NoriaContext
import noria.memo
import noria.remember
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionPresentation
import noria.model.CommonTrigger
import noria.model.Propagate
import noria.ui.components.TextInputStyle
import noria.ui.components.TextInputTextStyle
import noria.ui.components.borderlessTextInputStyle
import noria.ui.core.overrideContextActions
import noria.ui.events.HandlerScope
import noria.ui.withModifier

/**
 * Used as a composable function: invoking it with a NoriaContext draws the input, using the
 * captured constructor values.
 */
internal class DebugNotebookInputClosure3x1x4(
    private val arrowUpPerform: (CoroutineScope, ActionContext) -> Propagate,
    private val arrowDownPerform: (CoroutineScope, ActionContext) -> Propagate,
    private val input: NoteInputModel,
    private val pluginScope: PluginScope,
    private val onConfirm: (HandlerScope, String) -> Unit,
) : (NoriaContext) -> Unit {
    override fun invoke(noriaContext: NoriaContext) {
        with(noriaContext) {
            // The overridden actions cover only the content inside this modifier. Confirm is bound
            // to the WrapLine trigger and performs DebugNotebookInputClosure3x1x4x1, so onConfirm
            // is not called from this action.
            withModifier(
                Modifier.overrideContextActions(
                    Action(
                        DebugNotebookActionIds.Confirm.id,
                        presentation = ActionPresentation("Input Confirm"),
                        triggers = setOf(CommonTrigger.WrapLine),
                        perform = DebugNotebookInputClosure3x1x4x1,
                    ),
                    Action(
                        DebugNotebookActionIds.ArrowUp.id,
                        presentation = ActionPresentation("Previous Input"),
                        triggers = setOf(CommonTrigger.ArrowUp),
                        perform = arrowUpPerform,
                    ),
                    Action(
                        DebugNotebookActionIds.ArrowDown.id,
                        presentation = ActionPresentation("Next Input"),
                        triggers = setOf(CommonTrigger.ArrowDown),
                        perform = arrowDownPerform,
                    ),
                ),
            ) {
                ProgressIndicatorBox { progressIndicator ->
                    // Mirror the evaluation state of the input in the progress indicator
                    val state = input.resultStateCell.read()
                    // Running maps to RUNNING, and Failure or Success map to FINISHED. Any other
                    // state leaves the indicator as it was. Failure is matched by type, while
                    // Success is compared by equality.
                    if (state is NoteInputState.Running) {
                        progressIndicator.setState(ProgressState.RUNNING)
                    } else if (state is NoteInputState.Failure || state == NoteInputState.Success) {
                        progressIndicator.setState(ProgressState.FINISHED)
                    }

                    // Null means no focus value has been set yet. The check below treats null the
                    // same as false, so only an explicit true skips the side effect.
                    val focused = remember { mutableStateOf<Boolean?>(null) }
                    val style: TextInputStyle =
                        borderlessTextInputStyle()
                            .copy(
                                padding = PaddingValues(4.dp, 6.dp),
                                textStyle = TextInputTextStyle.Code,
                            )
                    val editorTheme: Theme = memo { prepareEditorTheme(style.colors, style.textStyle, true) }
                    val model = memo { editorModel(input.editor, pluginScope, false) }
                    // The data cell closes over the same focused state that is later handed to the
                    // consumer, so both read and write one flag.
                    val editorDataCell = rememberCell(DebugNotebookInputEditorDataCellClosure3x1x4x2x1x1(input, editorTheme, focused))

                    if (focused.value != true) {
                        SideEffect(DebugNotebookInputClosure3x1x4x2x1x1(pluginScope, input))
                    }
                    // onConfirm reaches the UI only through this consumer closure, together with
                    // the editor model, style and focus flag.
                    CellConsumer(editorDataCell, DebugNotebookInputClosure3x1x4x2x1x2(input, model, style, onConfirm, focused))
                }
            }
        }
    }
}
