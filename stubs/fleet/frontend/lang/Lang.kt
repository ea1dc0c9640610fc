// Stand-in for the host IDE: fleet.frontend.lang, the language support of editors (brace highlighting, code fragments).
package fleet.frontend.lang

import com.jetbrains.rhizomedb.EntityType
import fleet.api.workspace.DocumentLocation
import fleet.frontend.document.DocumentMarkupEntity
import fleet.frontend.editor.EditorComponentEntity

/** Nothing creates it in the stand-in. */
data class EditorBraceHighlighterEntity(override val eid: Int) : EditorComponentEntity, DocumentMarkupEntity {
  companion object : EntityType<EditorBraceHighlighterEntity>(
    EditorBraceHighlighterEntity::class, ::EditorBraceHighlighterEntity, EditorComponentEntity, DocumentMarkupEntity)
}

fun DocumentLocation.asCodeFragment(): DocumentLocation = this

fun DocumentLocation.asExpressionCodeFragment(): DocumentLocation = this
