// Stand-in for the host IDE: fleet.frontend.lang, the language support of editors (brace highlighting, code fragments).
package fleet.frontend.lang

import com.jetbrains.rhizomedb.EntityType
import fleet.api.workspace.DocumentLocation
import fleet.frontend.document.DocumentMarkupEntity
import fleet.frontend.editor.EditorComponentEntity

/** The brace highlighting of an editor, kept as document markup. Nothing creates it in the stand-in. */
data class EditorBraceHighlighterEntity(override val eid: Int) : EditorComponentEntity, DocumentMarkupEntity {
  companion object : EntityType<EditorBraceHighlighterEntity>(
    EditorBraceHighlighterEntity::class, ::EditorBraceHighlighterEntity, EditorComponentEntity, DocumentMarkupEntity)
}

/** The location of a code fragment (a document whose code is read in the context of [this] location). */
fun DocumentLocation.asCodeFragment(): DocumentLocation = this

/** The location of an expression code fragment. */
fun DocumentLocation.asExpressionCodeFragment(): DocumentLocation = this
