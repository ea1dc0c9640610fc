// Stand-in for the host IDE: fleet.frontend.editor, the frontend's editors: an EditorEntity plus an EditorLayoutEntity
// (its own markup and focus place), editor components, hover handlers and hyperlink selectors.
package fleet.frontend.editor

import andel.editor.*
import andel.intervals.Intervals
import andel.operation.*
import androidx.compose.ui.input.pointer.PointerKeyboardModifiers
import com.jetbrains.rhizomedb.*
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
import noria.model.components.editor.*
import noria.ui.components.editor.*

interface EditorComponentEntity : Entity {
  val editor: EditorEntity get() = Db.read(this, editorAttr) as EditorEntity

  companion object : Mixin<EditorComponentEntity>() {
    val editorAttr = requiredRef<EditorEntity>("editor")
  }
}

data class EditorMarkup(val intervals: Intervals<Long, out MarkupData>)

data class EditorLayoutEntity(override val eid: Int) : Entity {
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

data class EditorSettingKey<T>(val id: String)

object EditorRenderingSettingsKeys {
  val alwaysShowVerticalScrollbar = EditorSettingKey<Boolean>("editor.alwaysShowVerticalScrollbar")
  val caretShape = EditorSettingKey<Any>("editor.caretShape")
}

class EntityEditor(val entity: EditorEntity) : Editor, EditorOffsets {
  override val primaryCaretOffset: Long get() = entity.multiCaret.primaryCaret.offset

  override fun rebaseOrNull(offset: CapturedOffset): Long? = offset.rebaseOrNull(entity.document.asDocument())

  override fun equals(other: Any?): Boolean = other is EntityEditor && other.entity == entity
  override fun hashCode(): Int = entity.hashCode()
}

/**
 * readOnly is ignored in this stub, so the editor returned is the same whichever value is passed,
 * whereas in Fleet the flag makes the editor read-only.
 */
fun EditorEntity.asEditor(readOnly: Boolean): Editor = EntityEditor(this)

fun ChangeScope.createEditor(document: fleet.common.document.DocumentEntity, carets: List<CaretPosition>): EditorEntity {
  val editor = createEditorEntity(document, currentUser(), carets)
  new(EditorLayoutEntity) {
    it[EditorLayoutEntity.editorAttr] = editor
    it[EditorLayoutEntity.editorMarkupAttr] = EditorMarkup(Intervals.empty())
  }
  return editor
}

class MutableEditor(val editor: EditorEntity, val changeScope: ChangeScope) {
  /** Replaces the whole text with [text] and puts the caret at its end. */
  fun setText(text: String) {
    changeScope.editDocument(editor.document, 0, editor.document.text.charCount, text)
    changeScope.setCarets(editor, listOf(CaretPosition(editor.document.text.charCount)))
  }
}

fun EditorEntity.edit(changeScope: ChangeScope, body: MutableEditor.() -> Unit) {
  MutableEditor(this, changeScope).body()
}

class EditorInterline(val id: Long, val data: Any)

class EditorInterlines(val interlines: List<EditorInterline>) {
  fun findById(id: Long): EditorInterline? = interlines.firstOrNull { it.id == id }
}

fun EditorEntity.getAllInterlines(): EditorInterlines =
  EditorInterlines(entities(EditorComponentEntity.editorAttr, this).filterIsInstance<EditorInterlineEntity>()
                     .map { EditorInterline(it.interlineId, it) })

fun EditorEntity.getLayout(): EditorLayoutEntity? = entity(EditorLayoutEntity.editorAttr, this)

val EditorEntity.multiCaret: MultiCaretEntity get() = getMultiCaretEntity(this)

typealias HoverHandler = suspend (EditorEntity, EditorHoverData, (List<andel.intervals.Interval<Long, out MarkupData>>) -> Unit) -> Unit

object EditorHovers {
  val handlers: MutableList<HoverHandler> by perHost { ArrayList() }
  val selectors: MutableList<(PointerKeyboardModifiers) -> HoverableKind?> by perHost { ArrayList() }
}

fun ContributionScope.hoverHandler(handler: HoverHandler) {
  EditorHovers.handlers.add(handler)
  record("hoverHandler", handler)
}

fun ContributionScope.hyperlinkSelector(selector: (PointerKeyboardModifiers) -> HoverableKind?) {
  EditorHovers.selectors.add(selector)
  record("hyperlinkSelector", selector)
}
