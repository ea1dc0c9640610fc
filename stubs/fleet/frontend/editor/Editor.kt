// Stand-in for the host IDE: fleet.frontend.editor, the frontend's editors. An editor is a fleet.common.document
// EditorEntity with its carets, plus an EditorLayoutEntity holding the editor's own markup (hover links) and focus
// place; editor components (popups, interlines) point at their editor; plug-ins add hover handlers and hyperlink
// selectors.
package fleet.frontend.editor

import andel.editor.CaretPosition
import andel.editor.Editor
import andel.editor.EditorFocusPlace
import andel.intervals.Intervals
import andel.operation.CapturedOffset
import andel.operation.rebaseOrNull
import andel.text.Text
import androidx.compose.ui.input.pointer.PointerKeyboardModifiers
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Mixin
import com.jetbrains.rhizomedb.RefFlags
import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.entity
import fleet.common.document.EditorEntity
import fleet.common.document.MultiCaretEntity
import fleet.common.document.asDocument
import fleet.common.document.createEditorEntity
import fleet.common.document.editDocument
import fleet.common.document.getMultiCaretEntity
import fleet.common.document.setCarets
import fleet.frontend.editor.components.EditorInterlineEntity
import fleet.frontend.user.currentUser
import fleet.host.perHost
import fleet.kernel.plugins.ContributionScope
import fleet.multiplatform.shims.AtomicRef
import noria.model.components.editor.HoverableKind
import noria.model.components.editor.MarkupData
import noria.ui.components.editor.EditorHoverData
import noria.ui.components.editor.EditorOffsets

/** Mixin of entities that belong to an editor (popups, interlines, highlighters); deleted with the editor. */
interface EditorComponentEntity : Entity {
  val editor: EditorEntity get() = Db.read(this, editorAttr) as EditorEntity

  companion object : Mixin<EditorComponentEntity>() {
    val editorAttr = requiredRef<EditorEntity>("editor")
  }
}

/** The editor's own markup, shown over the document's: e.g. the link under the mouse. */
data class EditorMarkup(val intervals: Intervals<Long, out MarkupData>)

/** The layout state of one editor (made by [createEditor]). */
data class EditorLayoutEntity(override val eid: Int) : Entity {
  val editor: EditorEntity by editorAttr
  val editorMarkup: EditorMarkup by editorMarkupAttr
  val editorFocusPlace: EditorFocusPlace? by editorFocusPlaceAttr

  companion object : EntityType<EditorLayoutEntity>(EditorLayoutEntity::class, ::EditorLayoutEntity) {
    val editorAttr = requiredRef<EditorEntity>("layoutEditor", RefFlags.UNIQUE)
    val editorMarkupAttr = requiredTransient<EditorMarkup>("editorMarkup")
    val editorFocusPlaceAttr = optionalTransient<EditorFocusPlace>("editorFocusPlace")

    /** Keys of markup intervals and ids of interlines. */
    val nextId: AtomicRef<Long> by perHost { AtomicRef(0L) }
  }
}

/** A setting of how editors render. */
data class EditorSettingKey<T>(val id: String)

object EditorRenderingSettingsKeys {
  val alwaysShowVerticalScrollbar = EditorSettingKey<Boolean>("editor.alwaysShowVerticalScrollbar")
  val caretShape = EditorSettingKey<Any>("editor.caretShape")
}

/** The editor as the editor model sees it. */
class EntityEditor(val entity: EditorEntity) : Editor, EditorOffsets {
  override val primaryCaretOffset: Long get() = entity.multiCaret.primaryCaret.offset

  override fun rebaseOrNull(offset: CapturedOffset): Long? = offset.rebaseOrNull(entity.document.asDocument())

  override fun equals(other: Any?): Boolean = other is EntityEditor && other.entity == entity
  override fun hashCode(): Int = entity.hashCode()
}

fun EditorEntity.asEditor(readOnly: Boolean): Editor = EntityEditor(this)

/** Creates an editor of [document] for the current user, with [carets] (the first is the primary one). */
fun ChangeScope.createEditor(document: fleet.common.document.DocumentEntity, carets: List<CaretPosition>): EditorEntity {
  val editor = createEditorEntity(document, currentUser(), carets)
  new(EditorLayoutEntity) {
    it[EditorLayoutEntity.editorAttr] = editor
    it[EditorLayoutEntity.editorMarkupAttr] = EditorMarkup(Intervals.empty())
  }
  return editor
}

/** What [edit] gives its body: the editor's text and carets, changed in the running change. */
class MutableEditor(val editor: EditorEntity, val changeScope: ChangeScope) {
  val text: Text get() = editor.document.text

  val caretOffset: Long get() = editor.multiCaret.primaryCaret.offset

  /** Replaces [from, to) with [replacement] (carets and anchors follow). */
  fun replace(from: Long, to: Long, replacement: String) = changeScope.editDocument(editor.document, from, to, replacement)

  fun insert(offset: Long, text: String) = replace(offset, offset, text)

  /** Replaces the whole text with [text] and puts the caret at its end. */
  fun setText(text: String) {
    replace(0, this.text.charCount, text)
    moveCaret(this.text.charCount)
  }

  fun moveCaret(offset: Long) = changeScope.setCarets(editor, listOf(CaretPosition(offset)))

  fun select(from: Long, to: Long) = changeScope.setCarets(editor, listOf(CaretPosition(to, from, to)))
}

/** Runs [body] on the editor, in the change [changeScope]. */
fun EditorEntity.edit(changeScope: ChangeScope, body: MutableEditor.() -> Unit) {
  MutableEditor(this, changeScope).body()
}

/** An interline as the editor lays it out. */
class EditorInterline(val id: Long, val data: Any)

class EditorInterlines(val interlines: List<EditorInterline>) {
  fun findById(id: Long): EditorInterline? = interlines.firstOrNull { it.id == id }
}

fun EditorEntity.getAllInterlines(): EditorInterlines =
  EditorInterlines(entities(EditorComponentEntity.editorAttr, this).filterIsInstance<EditorInterlineEntity>()
                     .map { EditorInterline(it.interlineId, it) })

fun EditorEntity.getLayout(): EditorLayoutEntity? = entity(EditorLayoutEntity.editorAttr, this)

/** The carets of the editor: `primaryCaret.offset`, `primaryCaret.position.selectionStart/selectionEnd`. */
val EditorEntity.multiCaret: MultiCaretEntity get() = getMultiCaretEntity(this)

typealias HoverHandler = suspend (EditorEntity, EditorHoverData, (List<andel.intervals.Interval<Long, out MarkupData>>) -> Unit) -> Unit

/** The hover handlers and hyperlink selectors plug-ins registered. */
object EditorHovers {
  val handlers: MutableList<HoverHandler> by perHost { ArrayList() }
  val selectors: MutableList<(PointerKeyboardModifiers) -> HoverableKind?> by perHost { ArrayList() }
}

/** [handler] is called when the mouse rests at an offset of an editor; it reports the links it shows to the updater. */
fun ContributionScope.hoverHandler(handler: HoverHandler) {
  EditorHovers.handlers.add(handler)
  record("hoverHandler", handler)
}

/** [selector] says which kind of hyperlink the held keys make clickable (null: none). */
fun ContributionScope.hyperlinkSelector(selector: (PointerKeyboardModifiers) -> HoverableKind?) {
  EditorHovers.selectors.add(selector)
  record("hyperlinkSelector", selector)
}
