package fleet.frontend.debug

import fleet.common.document.EditorEntity
import fleet.frontend.actions.DebugDataKeys
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.ui.editor.EditorBreakpointSupport
import fleet.frontend.ui.triggers.DebugActionIds
import noria.model.ActionContext
import noria.model.performAction

// A click on a line number of the gutter toggles the line breakpoint of that line, as Toggle Breakpoint does
internal class DebugEditorBreakpointSupport : EditorBreakpointSupport {
  override suspend fun toggleLineBreakpoint(editor: EditorEntity, line: Int) {
    // Goes through the action system with the clicked line, so a gutter click and Toggle
    // Breakpoint share one path.
    ActionContext()
      .put(FleetDataKeys.editorEntity, editor)
      .put(DebugDataKeys.lineNumber, line)
      .performAction(DebugActionIds.ToggleBreakpoint.id)
  }
}
