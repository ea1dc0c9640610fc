/*
 * Builds the presenter of the toggle-breakpoint action. It is hidden when there is no editor, or
 * when the editor's document has no file address. Otherwise the callback starts a coroutine that
 * gets the editor, the perform scope and the unresolved line-number requirement.
 */
package fleet.frontend.debug

import fleet.common.document.EditorEntity
import fleet.common.document.documentFileEntity
import fleet.frontend.actions.DebugDataKeys
import fleet.frontend.actions.FleetDataKeys

import kotlinx.coroutines.launch

import noria.model.ActionBuilder
import noria.model.Presenter
import noria.model.Requirement

// Adds a line breakpoint on the caret or gutter line of a file's editor, or removes the ones there
internal object DebugActionsToggleDebugBreakpointActionClosure : (ActionBuilder) -> Presenter {
  override fun invoke(actionBuilder: ActionBuilder): Presenter {
    val editorEntity: Requirement<EditorEntity?> = actionBuilder.optional(FleetDataKeys.editorEntity)
    // Optional, so the action also resolves when no gutter line is given, and the launched block
    // receives the requirement itself.
    val lineNumberReq: Requirement<Int?> = actionBuilder.optional(DebugDataKeys.lineNumber)
    return actionBuilder.dynamic {
      val editor = getValue(editorEntity)
      // Both checks are needed: an editor on a document with no file address is hidden too.
      if (editor == null || editor.document.documentFileEntity?.fileAddress == null) {
        setHidden(true)
      }
      else {
        callback {
          // Runs asynchronously, so the callback returns before any breakpoint is added or
          // removed.
          coroutineScope.launch(block = DebugActionsToggleDebugBreakpointActionClosure1x1x1x1(editor, this, lineNumberReq))
        }
      }
    }
  }
}
