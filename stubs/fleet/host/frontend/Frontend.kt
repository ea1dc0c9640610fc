// Stand-in for the host IDE: the frontend as the user drives it (for the start and the tests).
package fleet.host.frontend

import fleet.frontend.layout.ShowOpts
import fleet.frontend.navigation.*
import fleet.frontend.ui.gotoPanel.GotoPanel
import fleet.frontend.ui.gotoPanel.GotoPanels
import fleet.host.*
import fleet.host.ui.UiNode
import fleet.host.ui.modifierElements
import fleet.kernel.change
import fleet.navigation.common.api.ViewTypeId
import kotlinx.coroutines.launch
import noria.model.ActionContext
import noria.model.Actions
import noria.ui.core.ActionContextElement
import noria.windowManagement.api.WindowManager
import noria.windowManagement.extensions.clipboard

object Frontend {
  private var focused: Pair<Surface, String>? by perHostVar { null }

  private val focusContext: () -> ActionContext = { currentContext() }

  private val autoFocused: MutableSet<String> by perHost { HashSet() }

  fun currentContext(): ActionContext =
    GotoPanels.current?.focusContext() ?: focusedNode()?.let(::contextOf) ?: ActionContext()

  /** [node]'s context plus what its content (not nested rows) contributes. */
  fun contextOf(node: UiNode): ActionContext =
    shown(node).fold(node.actionContext()) { ctx, inner ->
      modifierElements(inner.modifier).fold(ctx) { c, e -> if (e is ActionContextElement) e.contribute(c) else c }
    }

  private fun shown(node: UiNode, row: String = node.kind): Sequence<UiNode> = node.children.asSequence()
    .filter { it.kind != row }
    .flatMap { sequenceOf(it) + shown(it, row) }

  @Suppress("UNCHECKED_CAST")
  fun openView(typeId: String): ViewSurface? {
    val type = Views.types[typeId] ?: return null
    var view: ViewEntity<*>? = null
    HostRuntime.scope.launch {
      view = navigate(type.builder.id as ViewTypeId<Any?>, type.builder.defaultLocation(), ShowOpts(activate = true))
    }
    settle()
    val surface = view?.let { Views.surfaces[it.eid] } ?: return null
    val target = surface.tree.walk().firstOrNull { it.kind == "input" } ?: surface.tree
    focusOn(surface to target.key)
    return surface
  }

  private fun focusOn(target: Pair<Surface, String>) {
    focused = target
    Host.focusContext = focusContext
  }

  private fun <T> settled(result: T): T {
    settle()
    return result
  }

  fun settle() {
    Host.settle()
    autoFocus()
  }

  private fun autoFocus() {
    val present = Host.surfaces.flatMap { s -> s.tree.walk().filter { it.data["autoFocus"] == true }.map { s to it.key } }
    present.lastOrNull { it.second !in autoFocused }?.let(::focusOn)
    autoFocused.clear()
    present.mapTo(autoFocused) { it.second }
  }

  fun find(text: String, vararg verbs: String): Pair<Surface, UiNode>? =
    Host.surfaces.asReversed().firstNotNullOfOrNull { s -> s.tree.find(text, *verbs)?.let { s to it } }

  fun focus(text: String): UiNode? {
    val (surface, node) = find(text, "select") ?: find(text) ?: return null
    focusOn(surface to node.key)
    node.perform("select")
    (surface as? ViewSurface)?.let { s -> HostRuntime.scope.launch { change { Views.focus(this, s.view) } } }
    settle()
    return surface.tree.findByKey(node.key) ?: node
  }

  fun perform(verb: String, text: String, arg: String = ""): Boolean {
    val (_, node) = find(text, verb) ?: return false
    return settled(node.perform(verb, arg))
  }

  fun performAction(idOrTrigger: String): Actions.Performed =
    settled(Actions.perform(Host.focusContext(), Actions.trigger(idOrTrigger)))

  fun type(text: String): Boolean = toPanelOrFocused("type", text) { it.setQuery(it.query + text) }

  fun enter(): Boolean = toPanelOrFocused("confirm") { it.confirm() }

  /** Runs [onPanel] on the open goto panel, else [verb] on the focused node. */
  private fun toPanelOrFocused(verb: String, arg: String = "", onPanel: (GotoPanel) -> Unit): Boolean {
    val panel = GotoPanels.current
    panel?.let(onPanel)
    return settled(panel != null || focusedNode()?.perform(verb, arg) == true)
  }

  fun focusedNode(): UiNode? = focused?.let { (surface, key) ->
    // an input that moved (a cell was added before it) keeps the focus: it is the view's last input
    surface.tree.findByKey(key) ?: surface.tree.walk().lastOrNull { it.kind == "input" }?.takeIf { key.substringAfterLast('/').startsWith("input") }
  }

  val clipboard: String? get() = WindowManager.current.clipboard.text

  fun print(surfaces: List<Surface> = Host.surfaces): String =
    surfaces.joinToString("") { "== ${it.name}\n" + it.tree.print() }
}
