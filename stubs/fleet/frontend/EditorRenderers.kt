// Stand-in for the host IDE: the editor's renderer contribution points (popups, entity interlines, gutter widgets).
package fleet.frontend

import andel.editor.Editor
import andel.lines.GutterWidget
import com.jetbrains.rhizomedb.*
import fleet.frontend.editor.components.*
import fleet.host.perHost
import fleet.kernel.plugins.*
import fleet.util.openmap.BoundedOpenMap
import noria.NoriaContext
import noria.model.components.editor.EditorPopup
import kotlin.reflect.KClass

class PopupRenderer<E : Entity>(val type: EntityType<E>, val scope: PluginScope, val render: (PluginScope, E) -> EditorPopup)

class InterlineRenderer(val kClass: KClass<*>, val render: NoriaContext.(EntityBasedInterline, BoundedOpenMap<Editor, Any>) -> Unit)

class GutterRenderer(val kClass: KClass<*>, val render: NoriaContext.(GutterWidget, Long, BoundedOpenMap<Editor, Any>) -> Unit)

object EditorRenderers {
  val popups: MutableList<PopupRenderer<*>> by perHost { ArrayList() }
  val interlines: MutableList<InterlineRenderer> by perHost { ArrayList() }
  val gutterWidgets: MutableList<GutterRenderer> by perHost { ArrayList() }
}

fun <E : Entity> ContributionScope.editorPopupRenderer(type: EntityType<E>, renderer: (PluginScope, E) -> EditorPopup) {
  EditorRenderers.popups.add(PopupRenderer(type, contributorScope, renderer))
  record("editorPopupRenderer", type)
}

fun <E : EditorInterlineEntity> ContributionScope.entityInterlineRenderer(
  kClass: KClass<E>,
  renderer: NoriaContext.(EntityBasedInterline, BoundedOpenMap<Editor, Any>) -> Unit,
) {
  EditorRenderers.interlines.add(InterlineRenderer(kClass, renderer))
  record("entityInterlineRenderer", kClass)
}

fun <W : GutterWidget> ContributionScope.gutterWidgetRenderer(
  kClass: KClass<W>,
  renderer: NoriaContext.(W, Long, BoundedOpenMap<Editor, Any>) -> Unit,
) {
  @Suppress("UNCHECKED_CAST")
  EditorRenderers.gutterWidgets.add(GutterRenderer(kClass, renderer as NoriaContext.(GutterWidget, Long, BoundedOpenMap<Editor, Any>) -> Unit))
  record("gutterWidgetRenderer", kClass)
}
