// Stand-in for the host IDE: the editor's renderer contribution points (popups, entity interlines, gutter widgets).
// Registrations are kept per type; the editor surface uses them when it renders an editor.
package fleet.frontend

import andel.editor.Editor
import andel.lines.GutterWidget
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.frontend.editor.components.EditorInterlineEntity
import fleet.frontend.editor.components.EntityBasedInterline
import fleet.host.perHost
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.util.openmap.BoundedOpenMap
import noria.NoriaContext
import noria.model.components.editor.EditorPopup
import kotlin.reflect.KClass

class PopupRenderer<E : Entity>(val type: EntityType<E>, val scope: PluginScope, val render: (PluginScope, E) -> EditorPopup)

class InterlineRenderer(val kClass: KClass<*>, val render: NoriaContext.(EntityBasedInterline, BoundedOpenMap<Editor, Any>) -> Unit)

class GutterRenderer(val kClass: KClass<*>, val render: NoriaContext.(GutterWidget, Long, BoundedOpenMap<Editor, Any>) -> Unit)

/** Every renderer registered with the editor, in registration order. */
object EditorRenderers {
  val popups: MutableList<PopupRenderer<*>> by perHost { ArrayList() }
  val interlines: MutableList<InterlineRenderer> by perHost { ArrayList() }
  val gutterWidgets: MutableList<GutterRenderer> by perHost { ArrayList() }
}

/** Popups of the editor whose entity is of [type] are shown with what [renderer] makes of the entity. */
fun <E : Entity> ContributionScope.editorPopupRenderer(type: EntityType<E>, renderer: (PluginScope, E) -> EditorPopup) {
  EditorRenderers.popups.add(PopupRenderer(type, contributorScope, renderer))
  record("editorPopupRenderer", type)
}

/** Interline entities of class [kClass] are shown under their line with [renderer]. */
fun <E : EditorInterlineEntity> ContributionScope.entityInterlineRenderer(
  kClass: KClass<E>,
  renderer: NoriaContext.(EntityBasedInterline, BoundedOpenMap<Editor, Any>) -> Unit,
) {
  EditorRenderers.interlines.add(InterlineRenderer(kClass, renderer))
  record("entityInterlineRenderer", kClass)
}

/** Gutter widgets of class [kClass] are drawn in the gutter of their line with [renderer]. */
fun <W : GutterWidget> ContributionScope.gutterWidgetRenderer(
  kClass: KClass<W>,
  renderer: NoriaContext.(W, Long, BoundedOpenMap<Editor, Any>) -> Unit,
) {
  @Suppress("UNCHECKED_CAST")
  EditorRenderers.gutterWidgets.add(GutterRenderer(kClass, renderer as NoriaContext.(GutterWidget, Long, BoundedOpenMap<Editor, Any>) -> Unit))
  record("gutterWidgetRenderer", kClass)
}
