/*
 * Builds the presenter for the remove-breakpoint action, which works in one of two modes. When the
 * breakpoints requirement yields any breakpoints, the callback acts on exactly those. Otherwise it
 * falls back to the editor and clears every breakpoint anchor on the chosen line. Both modes
 * launch a coroutine that does its writes inside `change { shared { ... } }`.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.exists

import fleet.api.FileAddress
import fleet.common.debug.DebugBreakpointAnchorEntity
import fleet.common.debug.DebugBreakpointEntity
import fleet.common.document.EditorEntity
import fleet.common.document.documentFileEntity
import fleet.common.document.line
import fleet.frontend.actions.DebugDataKeys
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.editor.multiCaret
import fleet.kernel.change
import fleet.kernel.shared

import kotlinx.coroutines.launch

import noria.model.ActionBuilder
import noria.model.LookupScope
import noria.model.Presenter
import noria.model.Requirement

internal object DebugActionsDeleteBreakpointActionClosure : (ActionBuilder) -> Presenter {
  override fun invoke(actionBuilder: ActionBuilder): Presenter {
    val editorEntity: Requirement<EditorEntity?> = actionBuilder.optional(FleetDataKeys.editorEntity)
    val lineNumberReq: Requirement<Int?> = actionBuilder.optional(DebugDataKeys.lineNumber)
    // The requirements are registered before `dynamic` so that the lookup scope inside it can read
    // their values on every presentation.
    val breakpointsRequirement: (LookupScope) -> List<DebugBreakpointEntity> = actionBuilder.breakpointsRequirement()
    return actionBuilder.dynamic {

      val breakpointEntities: List<DebugBreakpointEntity> = breakpointsRequirement(this)
      if (breakpointEntities.isNotEmpty()) {
        // With exactly one breakpoint the action keeps its default name; only two or more switch
        // it to the plural label.
        if (breakpointEntities.size > 1) setName("Remove Breakpoints")
        callback {
          coroutineScope.launch {
            change {
              shared {
                // The list was captured at presentation time and the write runs later in a
                // coroutine, so entities removed in between are skipped.
                breakpointEntities.filter { it.exists() }
                  .forEach {
                    // default breakpoints are only disabled, never deleted
                    when (it.debugBreakpoint.default) {
                      false -> delete(it)
                      // A default breakpoint that is already disabled is left untouched, so no
                      // redundant write is made.
                      true -> if (it.debugBreakpoint.enabled) it.setEnabled(false)
                    }
                  }
              }
            }
          }
        }

      }
      else {
        val editor = getValue(editorEntity)
        val fileAddress: FileAddress? = editor?.document?.documentFileEntity?.fileAddress
        // Without an editor, or for a document that has no backing file address, the action is
        // hidden rather than offered.
        if (editor == null || fileAddress == null) {
          setHidden(true)
        }
        else {
          callback {
            val document = editor.document
            // An explicit line number from the data context takes part here, and the primary caret
            // offset is passed as the fallback source for the line.
            val lineNumber = lineNumber(
              document = document,
              explicitLineNumber = getValue(lineNumberReq),
              caretOffset = editor.multiCaret.primaryCaret.offset
            )
            coroutineScope.launch {
              change {
                shared {
                  // Every anchor in the document whose offset falls on that line is deleted, so
                  // several breakpoints on one line are all removed.
                  DebugBreakpointAnchorEntity.byDocument(document)
                    .filter { it.offsetAnchor.line == lineNumber }
                    .forEach { delete(it) }
                }
              }
            }
          }
        }
      }
    }
  }
}
