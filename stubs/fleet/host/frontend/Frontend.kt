// Stand-in for the host IDE: the frontend as the user drives it (for the start and the tests). Opens views, finds
// nodes of what is shown by their text, focuses them, runs their handlers, performs actions in the focused context,
// types into the focused input or the goto panel, and reads the clipboard and the record of performed actions.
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
  /** The node of a view that has the focus: its surface and its key (stable across renders). */
  private var focused: Pair<Surface, String>? by perHostVar { null }

  private val focusContext: () -> ActionContext = { currentContext() }

  private val autoFocused: MutableSet<String> by perHost { HashSet() }

  /** The action context of what the frontend has focused: the goto panel, else the focused node of a view. */
  fun currentContext(): ActionContext =
    GotoPanels.current?.focusContext() ?: focusedNode()?.let(::contextOf) ?: ActionContext()

  /**
   * The action context of a focused [node]: its own and its ancestors' focus data and actions, and those of what it
   * shows (a row's cell content puts the row's data and context actions).
   */
  fun contextOf(node: UiNode): ActionContext =
    shown(node).fold(node.actionContext()) { ctx, inner ->
      modifierElements(inner.modifier).fold(ctx) { c, e -> if (e is ActionContextElement) e.contribute(c) else c }
    }

  /** What [node] shows itself: its descendants, but not the rows nested in a row. */
  private fun shown(node: UiNode, row: String = node.kind): Sequence<UiNode> = node.children.asSequence()
    .filter { it.kind != row }
    .flatMap { sequenceOf(it) + shown(it, row) }

  /** Whether a node of a view (or the goto panel) has the focus now (no editor took it since). */
  val hasFocus: Boolean get() = GotoPanels.current != null || (focused != null && Host.focusContext === focusContext)

  /** Opens the view of the type [typeId] (at its default location) and shows it. */
  @Suppress("UNCHECKED_CAST")
  fun openView(typeId: String): ViewSurface? {
    val type = Views.types[typeId] ?: return null
    var view: ViewEntity<*>? = null
    HostRuntime.scope.launch {
      view = navigate(type.builder.id as ViewTypeId<Any?>, type.builder.defaultLocation(), ShowOpts(activate = true))
    }
    settle()
    val surface = view?.let { Views.surfaces[it.eid] } ?: return null
    // an opened view has the keyboard: its input, if it shows one, else the view itself
    val target = surface.tree.walk().firstOrNull { it.kind == "input" } ?: surface.tree
    focused = surface to target.key
    Host.focusContext = focusContext
    return surface
  }

  /** Runs the host until it is idle, then gives the focus to an input that has just appeared asking for it. */
  fun settle() {
    Host.settle()
    autoFocus()
  }

  /** Gives the focus to a node that asked for it when it appeared (a new watch's input). */
  private fun autoFocus() {
    val present = Host.surfaces.flatMap { s -> s.tree.walk().filter { it.data["autoFocus"] == true }.map { s to it.key } }
    present.lastOrNull { it.second !in autoFocused }?.let {
      focused = it
      Host.focusContext = focusContext
    }
    autoFocused.clear()
    present.mapTo(autoFocused) { it.second }
  }

  /** The node whose text contains [text] (with one of [verbs]), in the last opened surface that has one. */
  fun find(text: String, vararg verbs: String): Pair<Surface, UiNode>? =
    Host.surfaces.asReversed().firstNotNullOfOrNull { s -> s.tree.find(text, *verbs)?.let { s to it } }

  /** Gives the focus to the node with [text] (selecting it when it is a row); its context is the focus context. */
  fun focus(text: String): UiNode? {
    val (surface, node) = find(text, "select") ?: find(text) ?: return null
    focused = surface to node.key
    Host.focusContext = focusContext
    node.perform("select")
    (surface as? ViewSurface)?.let { s -> HostRuntime.scope.launch { change { Views.focus(this, s.view) } } }
    settle()
    return surface.tree.findByKey(node.key) ?: node
  }

  /** Runs [verb] ("click", "expand", "select", "confirm", "cancel") on the node with [text]. */
  fun perform(verb: String, text: String, arg: String = ""): Boolean {
    val (_, node) = find(text, verb) ?: return false
    val done = node.perform(verb, arg)
    settle()
    return done
  }

  fun click(text: String) = perform("click", text)

  fun expand(text: String) = perform("expand", text)

  fun select(text: String) = perform("select", text)

  fun confirm(text: String) = perform("confirm", text)

  /** Performs the action (an action id, or a trigger such as `Copy`) in the focused context ([Host.focusContext]). */
  fun performAction(idOrTrigger: String): Actions.Performed {
    val result = Actions.perform(Host.focusContext(), Actions.trigger(idOrTrigger))
    settle()
    return result
  }

  /** Types into the goto panel, else into the focused node if it takes text. False when neither does. */
  fun type(text: String): Boolean {
    val panel = GotoPanels.current
    val done = if (panel != null) {
      panel.setQuery(panel.query + text)
      true
    }
    else focusedNode()?.perform("type", text) == true
    settle()
    return done
  }

  /** Enter: confirms the goto panel, else the focused node. False when neither takes it. */
  fun enter(): Boolean {
    val panel = GotoPanels.current
    val done = if (panel != null) {
      panel.confirm()
      true
    }
    else focusedNode()?.perform("confirm") == true
    settle()
    return done
  }

  val gotoPanel: GotoPanel? get() = GotoPanels.current

  fun gotoQuery(text: String) {
    GotoPanels.current?.setQuery(text)
    settle()
  }

  fun focusedNode(): UiNode? = focused?.let { (surface, key) ->
    // an input that moved (a cell was added before it) keeps the focus: it is the view's last input
    surface.tree.findByKey(key) ?: surface.tree.walk().lastOrNull { it.kind == "input" }?.takeIf { key.substringAfterLast('/').startsWith("input") }
  }

  val clipboard: String? get() = WindowManager.current.clipboard.text

  val performedActions: List<Actions.Performed> get() = Actions.performed

  val fileNavigations: List<FileNavigation> get() = Views.fileNavigations

  /** The open views, panels and popups, each with its outline. */
  fun print(surfaces: List<Surface> = Host.surfaces): String =
    surfaces.joinToString("") { "== ${it.name}\n" + it.tree.print() }
}
