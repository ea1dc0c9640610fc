/*
 * Declares a database entity type for a breakpoint-settings interline in the editor, linking one
 * breakpoint anchor to a prompt document and its editor.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.RefFlags
import fleet.common.debug.DebugBreakpointAnchorEntity
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.frontend.editor.components.EditorInterlineEntity

/**
 * The eid is the only state held in the object; the three properties delegate to the companion's
 * attributes, so they are read by eid.
 */
data class BreakpointSettingsInterlineEntity(override val eid: Int) : EditorInterlineEntity {
    val breakpointAnchorEntity: DebugBreakpointAnchorEntity by breakpointAnchorEntityAttr
    val promptDocumentEntity: DocumentEntity by promptDocumentEntityAttr
    val promptEditor: EditorEntity by promptEditorAttr

    companion object : EntityType<BreakpointSettingsInterlineEntity>(BreakpointSettingsInterlineEntity::class,
                                                                     ::BreakpointSettingsInterlineEntity,
                                                                     EditorInterlineEntity) {
        /**
         * A required reference, so every such entity must name an anchor; it carries only
         * CASCADE_DELETE_BY.
         */
        val breakpointAnchorEntityAttr = requiredRef<DebugBreakpointAnchorEntity>("breakpointAnchorEntity", RefFlags.CASCADE_DELETE_BY)
        /**
         * Unlike the anchor reference, this one and the editor reference also carry
         * CASCADE_DELETE.
         */
        val promptDocumentEntityAttr = requiredRef<DocumentEntity>("promptDocumentEntity", RefFlags.CASCADE_DELETE, RefFlags.CASCADE_DELETE_BY)
        val promptEditorAttr = requiredRef<EditorEntity>("promptEditor", RefFlags.CASCADE_DELETE, RefFlags.CASCADE_DELETE_BY)
    }
}
