/*
 * Toggles a line breakpoint. It first resolves the target offset and line from the requirement
 * value and the primary caret. Then, inside one shared change, it deletes every breakpoint anchor
 * of the document on that line, or creates a new breakpoint and its anchor if there is none.
 */
package fleet.frontend.debug

import andel.operation.Sticky

import fleet.common.debug.DebugBreakpointAnchorEntity
import fleet.common.debug.DebugBreakpointEntity
import fleet.common.document.EditorEntity
import fleet.common.document.createSharedAnchor
import fleet.common.document.documentFileEntity
import fleet.common.document.line
import fleet.frontend.editor.multiCaret
import fleet.kernel.change
import fleet.kernel.deprecatedUid
import fleet.kernel.shared
import fleet.kernel.withKey

import kotlinx.coroutines.CoroutineScope

import noria.model.PerformScope
import noria.model.Requirement

internal class DebugActionsToggleDebugBreakpointActionClosure1x1x1x1(
  private val editor: EditorEntity,
  private val performScope: PerformScope,
  private val lineNumberReq: Requirement<Int?>,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    val document = editor.document
    val explicitLineNumber = performScope.getValue(lineNumberReq)

    val (offset, lineNumber) = DebugBreakpointEntity.targetOffsetAndLine(document, explicitLineNumber, editor.multiCaret.primaryCaret.offset)

    change {
      shared {
        // Anchors are matched by the line their offset anchor resolves to now, not by a stored
        // line number.
        val existingBreakpoints = DebugBreakpointAnchorEntity.byDocument(document).filter {
          it.offsetAnchor.line == lineNumber
        }
        // a breakpoint on this line is removed, otherwise a new one is created
        if(existingBreakpoints.isNotEmpty()) {
          existingBreakpoints.forEach { delete(it) }
        } else {
          val filePath = document.documentFileEntity?.fileAddress
          // A document without a file entity gets no new breakpoint, so in that case the toggle
          // does nothing.
          if (filePath != null) {
            // This one Sticky.LEFT shared anchor at the resolved offset serves as both the
            // breakpoint's location and the anchor entity's position.
            val offsetAnchor = createSharedAnchor(document, offset, Sticky.LEFT)
            // requireNotNull throws an IllegalArgumentException inside the change if
            // createDebugLineBreakpoint returns null.
            val breakpoint = DebugBreakpointEntity(requireNotNull(createDebugLineBreakpoint(offsetAnchor)), filePath)
            // The key is built from the anchor's uid, so each new anchor gets its own keyed anchor
            // entity.
            withKey("${offsetAnchor.deprecatedUid()}debugBreakpointAnchor") {
              DebugBreakpointAnchorEntity(document, offsetAnchor, breakpoint)
            }
          }
        }
      }
    }
  }

}
