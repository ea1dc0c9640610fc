package fleet.frontend.debug

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.RefFlags
import fleet.common.debug.DebugBreakpointAnchorEntity
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.frontend.editor.components.EditorInterlineEntity

data class BreakpointSettingsInterlineEntity(override val eid: Int) : EditorInterlineEntity {
    val breakpointAnchorEntity: DebugBreakpointAnchorEntity by BreakpointAnchorEntityAttr
    val promptDocumentEntity: DocumentEntity by PromptDocumentEntityAttr
    val promptEditor: EditorEntity by PromptEditorAttr

    companion object : EntityType<BreakpointSettingsInterlineEntity>(BreakpointSettingsInterlineEntity::class,
                                                                     ::BreakpointSettingsInterlineEntity,
                                                                     EditorInterlineEntity) {
        val BreakpointAnchorEntityAttr = requiredRef<DebugBreakpointAnchorEntity>("breakpointAnchorEntity", RefFlags.CASCADE_DELETE_BY)
        val PromptDocumentEntityAttr = requiredRef<DocumentEntity>("promptDocumentEntity", RefFlags.CASCADE_DELETE, RefFlags.CASCADE_DELETE_BY)
        val PromptEditorAttr = requiredRef<EditorEntity>("promptEditor", RefFlags.CASCADE_DELETE, RefFlags.CASCADE_DELETE_BY)
    }
}
