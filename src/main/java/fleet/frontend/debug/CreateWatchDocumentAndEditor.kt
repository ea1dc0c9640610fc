package fleet.frontend.debug

import andel.editor.CaretPosition
import andel.intervals.AnchorStorage
import andel.text.Text
import com.jetbrains.rhizomedb.ChangeScope
import fleet.api.SourcePosition
import fleet.api.workspace.DocumentLocation
import fleet.common.debug.BoundDebugWatchEntity
import fleet.common.debug.DebugSessionId
import fleet.common.document.DocumentEntity
import fleet.common.document.createCodeProfileEntity
import fleet.common.document.createEmptyEditLog
import fleet.common.util.fileAddress
import fleet.frontend.editor.createEditor
import fleet.frontend.lang.asExpressionCodeFragment
import fleet.kernel.shared
import fleet.protocol.debug.DebugDocumentInfo
import fleet.protocol.debug.EvaluationMode
import fleet.protocol.debug.withDebugDocumentInfo

/**
 * Gives [boundWatch] a document holding its expression, as a code fragment of the frame's file (so that completion and
 * highlighting work in the frame's context), and the current user's editor on it with the caret at the end: the watch's
 * inline edit cell shows that editor ("Add Watch", "Edit Watch").
 */
internal fun ChangeScope.createWatchDocumentAndEditor(
  boundWatch: BoundDebugWatchEntity,
  position: SourcePosition,
  debugSessionId: DebugSessionId,
): DocumentEntity {
  // An existing document is returned as it is, and no second editor is created.
  boundWatch.document?.let { return it }
  val watch = boundWatch.debugWatchEntity
  // The document is created in a shared change, while the editor below is created outside it.
  val document = shared {
    val doc = new(DocumentEntity) {
      it[DocumentEntity.textAttr] = Text.fromString(watch.expression)
      it[DocumentEntity.writableAttr] = true
      it[DocumentEntity.editLogAttr] = createEmptyEditLog()
      it[DocumentEntity.sharedAnchorStorageAttr] = AnchorStorage.empty()
    }
    // Without a file address the document gets no code profile, so there is no frame context for
    // completion or highlighting.
    position.fileAddress?.let { file ->
      val location = DocumentLocation(file, true)
        .withDebugDocumentInfo(
          DebugDocumentInfo(
            debugSessionId = debugSessionId,
            stackFrameId = boundWatch.frame.debugStackFrameId,
            expressionId = watch.expressionId,
            evaluationMode = EvaluationMode.CODE_FRAGMENT,
          )
        )
        .asExpressionCodeFragment()
      createCodeProfileEntity(doc, location)
    }
    // Stored before the editor is made, so any later call returns early at the top.
    boundWatch[BoundDebugWatchEntity.documentAttr] = doc
    doc
  }
  // Puts the caret at the end of the text; for example, after the 5 characters of "a + b" the
  // offset is 5.
  val editor = createEditor(document, listOf(CaretPosition(document.text.charCount)))
  boundWatch[BoundDebugWatchEntity.editorAttr] = editor
  return document
}
