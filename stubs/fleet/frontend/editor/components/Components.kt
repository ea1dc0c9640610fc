// Stand-in for the host IDE: fleet.frontend.editor.components, what entities add to an editor: popups anchored at an
// offset and interlines shown under a line. The editor surface renders them with the registered renderers.
package fleet.frontend.editor.components

import andel.editor.EditorFocusPlace
import andel.lines.Interline
import andel.lines.LineBasedHeight
import andel.operation.Sticky
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Mixin
import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.requireChangeScope
import fleet.common.document.Anchor
import fleet.common.document.EditorEntity
import fleet.common.document.createAnchor
import fleet.frontend.editor.EditorComponentEntity
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.getLayout
import fleet.kernel.plugins.PluginScope
import fleet.util.incrementAndGet
import noria.NoriaContext
import noria.model.PopupFocusPolicy
import noria.model.components.editor.EditorPopup

/** An entity shown as a popup over its editor (`EditorComponentEntity.editorAttr`), at its anchor. */
interface EditorPopupEntity : EditorComponentEntity {
  val anchor: Anchor get() = Db.read(this, anchorAttr) as Anchor

  /** Closes the popup (in the running change). */
  fun close() = requireChangeScope { delete(this@EditorPopupEntity) }

  companion object : Mixin<EditorPopupEntity>() {
    val anchorAttr = requiredRef<Anchor>("popupAnchor")
  }
}

/** An entity shown as an interline of its editor, under the line of its anchor. */
interface EditorInterlineEntity : EditorComponentEntity {
  val interlineId: Long get() = Db.read(this, interlineIdAttr) as Long
  val anchor: Anchor get() = Db.read(this, interlineAnchorAttr) as Anchor

  companion object : Mixin<EditorInterlineEntity>() {
    val interlineIdAttr = requiredTransient<Long>("interlineId")
    val interlineAnchorAttr = requiredRef<Anchor>("interlineAnchor")
  }
}

/** An interline made of an entity, as its renderer gets it. */
data class EntityBasedInterline(val entity: Entity)

/** Closes every popup of [editor]. */
fun ChangeScope.closeAllPopups(editor: EditorEntity) {
  entities(EditorComponentEntity.editorAttr, editor).filterIsInstance<EditorPopupEntity>().forEach { delete(it) }
}

/** Creates an interline entity of [type] in [editor] under the line of [offset]; [init] fills the type's attributes. */
fun <E : EditorInterlineEntity> ChangeScope.newEditorInterline(
  type: EntityType<E>,
  editor: EditorEntity,
  offset: Long,
  sticky: Sticky,
  focusable: Boolean,
  binding: Interline.Binding,
  removeOnEdit: Boolean,
  lazy: Boolean,
  height: LineBasedHeight,
  focusOnCreate: Boolean,
  init: ChangeScope.(E) -> Unit,
): E = new(type) {
  it[EditorComponentEntity.editorAttr] = editor
  it[EditorInterlineEntity.interlineIdAttr] = incrementAndGet(EditorLayoutEntity.nextId)
  it[EditorInterlineEntity.interlineAnchorAttr] = createAnchor(editor.document, offset, sticky)
  init(it)
}.also { interline ->
  if (focusOnCreate) {
    editor.getLayout()?.let { set(it, EditorLayoutEntity.editorFocusPlaceAttr, EditorFocusPlace.Interline(interline)) }
  }
}

/** The popup of this entity: it renders [performableContent] with the entity. */
fun <E : Entity> E.toEditorPopup(
  scope: PluginScope,
  focusPolicy: PopupFocusPolicy,
  performableContent: NoriaContext.(E) -> Unit,
): EditorPopup {
  val entity = this
  return EditorPopup { performableContent(entity) }
}
