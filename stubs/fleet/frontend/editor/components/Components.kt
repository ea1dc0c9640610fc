// Stand-in for the host IDE: fleet.frontend.editor.components, popups and interlines that entities add to an editor.
package fleet.frontend.editor.components

import andel.editor.EditorFocusPlace
import andel.lines.*
import andel.operation.Sticky
import com.jetbrains.rhizomedb.*
import fleet.common.document.*
import fleet.frontend.editor.*
import fleet.kernel.plugins.PluginScope
import fleet.util.incrementAndGet
import noria.NoriaContext
import noria.model.PopupFocusPolicy
import noria.model.components.editor.EditorPopup

interface EditorPopupEntity : EditorComponentEntity {
  val anchor: Anchor get() = Db.read(this, anchorAttr) as Anchor

  fun close() = requireChangeScope { delete(this@EditorPopupEntity) }

  companion object : Mixin<EditorPopupEntity>() {
    val anchorAttr = requiredRef<Anchor>("popupAnchor")
  }
}

interface EditorInterlineEntity : EditorComponentEntity {
  val interlineId: Long get() = Db.read(this, interlineIdAttr) as Long
  val anchor: Anchor get() = Db.read(this, interlineAnchorAttr) as Anchor

  companion object : Mixin<EditorInterlineEntity>() {
    val interlineIdAttr = requiredTransient<Long>("interlineId")
    val interlineAnchorAttr = requiredRef<Anchor>("interlineAnchor")
  }
}

data class EntityBasedInterline(val entity: Entity)

fun ChangeScope.closeAllPopups(editor: EditorEntity) {
  entities(EditorComponentEntity.editorAttr, editor).filterIsInstance<EditorPopupEntity>().forEach { delete(it) }
}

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

/**
 * scope and focusPolicy are ignored in this stub, which only renders the content, while Fleet uses
 * the focus policy to decide whether the popup takes focus.
 */
fun <E : Entity> E.toEditorPopup(
  scope: PluginScope,
  focusPolicy: PopupFocusPolicy,
  performableContent: NoriaContext.(E) -> Unit,
): EditorPopup = EditorPopup { performableContent(this@toEditorPopup) }
