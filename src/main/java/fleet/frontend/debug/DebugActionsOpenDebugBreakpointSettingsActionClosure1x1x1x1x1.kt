/*
 * Runs inside a database change to open breakpoint settings for each breakpoint anchored on one
 * line of a document. If an anchor already has a linked settings interline, the editor's focus
 * moves to that interline. Otherwise the change creates a shared, empty, writable prompt document
 * profiled as an expression code fragment, an editor on it, and a new settings interline below the
 * line. That interline links the anchor, the document and the editor. Nothing happens when the
 * line has no breakpoints.
 */
package fleet.frontend.debug

import andel.editor.CaretPosition
import andel.editor.EditorFocusPlace
import andel.intervals.AnchorStorage
import andel.lines.Interline
import andel.lines.LineBasedHeight
import andel.operation.Sticky
import andel.text.Text
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.entities
import fleet.api.workspace.DocumentLocation
import fleet.common.debug.DebugBreakpointAnchorEntity
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.common.document.createCodeProfileEntity
import fleet.common.document.createEmptyEditLog
import fleet.common.document.getLine
import fleet.common.document.getLocation
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.components.newEditorInterline
import fleet.frontend.editor.createEditor
import fleet.frontend.editor.getAllInterlines
import fleet.frontend.editor.getLayout
import fleet.frontend.lang.asExpressionCodeFragment
import fleet.kernel.shared

internal class DebugActionsOpenDebugBreakpointSettingsActionClosure1x1x1x1x1(
  private val document: DocumentEntity,
  private val lineNumber: Int,
  private val editor: EditorEntity,
  private val offset: Long,
) : (ChangeScope) -> Unit {
  override fun invoke(change: ChangeScope): Unit = with(change) {
    // Anchors are matched by the line their offset anchor resolves to now, so a breakpoint
    // anywhere on lineNumber counts, whatever its exact offset.
    val existingBreakpoints = DebugBreakpointAnchorEntity.byDocument(document).filter { it.offsetAnchor.getLine() == lineNumber }
    if (existingBreakpoints.isNotEmpty()) {
      for (anchor in existingBreakpoints) {
        // at most one settings interline may be linked to an anchor; more is an error
        var alreadyLinkedInterline: BreakpointSettingsInterlineEntity? = null
        var found = false
        // Works as a single-or-null lookup. Zero matches leave the variable null, one match sets
        // it, and a second match fails the require.
        for (linked in entities(BreakpointSettingsInterlineEntity.breakpointAnchorEntityAttr, anchor)) {
          require(!found) { "Collection contains more than one matching element: $alreadyLinkedInterline, $linked" }
          alreadyLinkedInterline = linked
          found = true
        }
        when {
          alreadyLinkedInterline != null -> {
            // If the stored interline id is no longer among the editor's interlines, or the editor
            // has no layout, focus stays where it is.
            editor.getAllInterlines().findById(alreadyLinkedInterline.interlineId)?.let { interline ->
              editor.getLayout()?.let {
                it[EditorLayoutEntity.editorFocusPlaceAttr] = EditorFocusPlace.Interline(interline.data)
              }
            }
          }
          else -> {
            editor.document.getLocation()?.let { documentLocation ->
              val newLocation = DocumentLocation(documentLocation.fileAddress, true)
              val logslockLocation = newLocation.asExpressionCodeFragment()
              // Creates the prompt document in shared scope with empty text, its own empty edit
              // log and empty anchor storage.
              val otherDocumentEntity = shared {
                new(DocumentEntity) {
                  it[DocumentEntity.textAttr] = Text.fromString("")
                  it[DocumentEntity.writableAttr] = true
                  it[DocumentEntity.editLogAttr] = createEmptyEditLog()
                  it[DocumentEntity.sharedAnchorStorageAttr] = AnchorStorage.empty()
                }.also { doc ->
                  createCodeProfileEntity(doc, logslockLocation)
                }
              }
              // The caret goes at charCount, the end of the text, which is 0 for this new empty
              // document.
              val promptEditor = createEditor(otherDocumentEntity, listOf(CaretPosition(otherDocumentEntity.text.charCount)))
              // Attaches the interline at offset with left stickiness, bound below the line and
              // given a line-based height of 200. The remaining boolean flags are passed as they
              // stand.
              newEditorInterline(
                BreakpointSettingsInterlineEntity,
                editor,
                offset,
                Sticky.LEFT,
                true,
                Interline.Binding.BelowLine,
                true,
                false,
                LineBasedHeight(200L),
                true,
              ) {
                // Linking the anchor here lets a later call for the same line find this interline
                // and focus it instead of creating a second one.
                it[BreakpointSettingsInterlineEntity.breakpointAnchorEntityAttr] = anchor
                it[BreakpointSettingsInterlineEntity.promptDocumentEntityAttr] = otherDocumentEntity
                it[BreakpointSettingsInterlineEntity.promptEditorAttr] = promptEditor
              }
            }
          }
        }
      }
    }
  }
}
