// Stand-in for the host IDE: its UI toolkit's recording renderer. Composables run directly and record what they show
// into a tree of [UiNode]s; state kept in slots survives re-renders. The tree prints as an indented outline, and the
// handlers that nodes carry (click, select, expand, confirm, type, cancel) are what a user's input runs.
package fleet.host.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.ui.Modifier
import fleet.compose.theme.components.segmented.SingleChoiceSegmentedButtonRowScope
import fleet.host.HostRuntime
import noria.NoriaContext
import noria.NoriaState
import noria.model.ActionContext
import noria.ui.components.FocusTargetScope
import noria.ui.core.ActionContextElement
import noria.ui.core.NodeAwareElement
import noria.ui.events.HandlerScope

/**
 * One recorded element of the UI. [key] is stable across re-renders; [handlers] are what the user can do on it, by verb:
 * "click" (buttons, links, checkboxes, menu and dropdown items, segmented buttons), "select" (a list or tree row),
 * "confirm" (a list or tree row, a text input's Enter), "expand" (a tree row, toggles), "type" (a text input; the
 * argument is the typed text), "cancel" (a text input's Escape, a popup).
 */
class UiNode(val kind: String, var text: String? = null, val key: String = "") {
  var modifier: Modifier = Modifier
  var parent: UiNode? = null
  val children = ArrayList<UiNode>()
  /** Flags shown in the outline (`disabled`, `checked`, `selected`, `expanded`, …). */
  val flags = LinkedHashSet<String>()
  val handlers = LinkedHashMap<String, HandlerScope.(String) -> Unit>()
  /** Data a component wants to keep with the node (a tree path, an editor, …). */
  val data = HashMap<String, Any?>()

  fun add(child: UiNode): UiNode {
    child.parent = this
    children.add(child)
    return child
  }

  fun on(verb: String, handler: HandlerScope.(String) -> Unit): UiNode {
    handlers[verb] = handler
    return this
  }

  val path: List<UiNode> get() = generateSequence(this) { it.parent }.toList().asReversed()

  /** The action context of this node: the focus data of the node and of its ancestors, outermost first. */
  fun actionContext(base: ActionContext = ActionContext()): ActionContext =
    path.fold(base) { ctx, node -> node.contribute(ctx) }

  private fun contribute(ctx: ActionContext): ActionContext =
    modifierElements(modifier).fold(ctx) { c, e -> if (e is ActionContextElement) e.contribute(c) else c }

  fun walk(): Sequence<UiNode> = sequence {
    yield(this@UiNode)
    for (c in children) yieldAll(c.walk())
  }

  /** The first node, depth first, whose text contains [text] and that has one of [verbs] (any node if none given). */
  fun find(text: String, vararg verbs: String): UiNode? =
    walk().firstOrNull { n -> n.text?.contains(text) == true && (verbs.isEmpty() || verbs.any { it in n.handlers }) }
    ?: walk().firstOrNull { n -> n.text?.contains(text) == true }?.let { hit ->
      // a label inside a clickable row: the handler sits on the nearest ancestor
      hit.path.asReversed().firstOrNull { a -> verbs.isEmpty() || verbs.any { it in a.handlers } }
    }

  fun findByKey(key: String): UiNode? = walk().firstOrNull { it.key == key }

  /** Runs [verb] on this node with the node's own action context. */
  fun perform(verb: String, arg: String = ""): Boolean {
    val handler = handlers[verb] ?: return false
    val scope = object : HandlerScope {
      override val actionContext: ActionContext = actionContext()
    }
    scope.handler(arg)
    return true
  }

  /** The indented outline a user would see; containers without text add no line of their own. */
  fun print(indent: Int = 0, out: StringBuilder = StringBuilder()): StringBuilder {
    val shown = text != null || kind !in silentKinds
    if (shown) {
      out.append("  ".repeat(indent)).append(kind)
      text?.let { out.append(' ').append('"').append(it).append('"') }
      if (flags.isNotEmpty()) out.append(flags.joinToString(",", " [", "]"))
      out.append('\n')
    }
    for (c in children) c.print(if (shown) indent + 1 else indent, out)
    return out
  }

  override fun toString(): String = print().toString()

  companion object {
    /** Kinds that only group others: printed only when they carry text. */
    val silentKinds = mutableSetOf("group", "row", "column", "box", "root", "scope")
  }
}

fun modifierElements(m: Modifier): List<Modifier.Element> = when (m) {
  is CombinedModifier -> m.elements
  is Modifier.Element -> listOf(m)
  else -> emptyList()
}

class CombinedModifier(val elements: List<Modifier.Element>) : Modifier

/** The slots of one rendered root (a view, a popup, a panel): state that lives across its re-renders. */
class RenderRoot(val name: String) {
  internal val slots = HashMap<String, Any?>()
  internal val destroyHandlers = HashMap<String, () -> Unit>()
  internal var touched = HashSet<String>()
  var tree: UiNode = UiNode("root", key = name)
    private set

  /** Renders [content] from scratch, keeping the slots it touches and dropping (destroying) the rest. */
  fun render(locals: Map<ProvidableCompositionLocal<*>, Any?>, content: NoriaContext.() -> Unit): UiNode {
    val root = UiNode("root", key = name)
    val afterRender = ArrayList<() -> Unit>()
    touched = HashSet()
    val ctx = Ui(root, this, name, locals, afterRender)
    val previous = Ui.current.get()
    Ui.current.set(ctx)
    try {
      ctx.content()
    }
    catch (e: Throwable) {
      HostRuntime.logFailure(e)
      root.add(UiNode("error", "${e::class.simpleName}: ${e.message}"))
    }
    finally {
      Ui.current.set(previous)
    }
    for (key in slots.keys.filter { it !in touched }) {
      val value = slots.remove(key)
      if (value is Disposable) value.dispose()
    }
    for (key in destroyHandlers.keys.filter { it !in touched }) destroyHandlers.remove(key)?.invoke()
    afterRender.forEach { runCatching(it).onFailure(HostRuntime::logFailure) }
    tree = root
    return root
  }

  /** Drops every slot (the root is closed). */
  fun dispose() {
    slots.values.forEach { (it as? Disposable)?.dispose() }
    slots.clear()
    destroyHandlers.values.forEach { it() }
    destroyHandlers.clear()
  }
}

fun interface Disposable {
  fun dispose()
}

/**
 * The one NoriaContext of the stand-in: a position in the tree being recorded. It is every scope the plug-in casts
 * to (Row, Column, Box, focus target, segmented row), as the plug-in expects of its host.
 */
class Ui internal constructor(
  val node: UiNode,
  val root: RenderRoot,
  val slotPrefix: String,
  val locals: Map<ProvidableCompositionLocal<*>, Any?>,
  internal val afterRender: MutableList<() -> Unit>,
) : NoriaContext, RowScope, ColumnScope, BoxScope, FocusTargetScope, SingleChoiceSegmentedButtonRowScope {
  private var counter = 0

  /** A fresh slot key for the next call made in this position. */
  fun nextKey(kind: String): String = "$slotPrefix/$kind${counter++}"

  @Suppress("UNCHECKED_CAST")
  fun <T> slot(key: String, init: () -> T): T {
    root.touched.add(key)
    if (!root.slots.containsKey(key)) root.slots[key] = init()
    return root.slots[key] as T
  }

  fun setSlot(key: String, value: Any?) {
    root.touched.add(key)
    root.slots[key] = value
  }

  fun onDestroy(key: String, f: () -> Unit) {
    root.touched.add(key)
    root.destroyHandlers[key] = f
  }

  fun afterRender(f: () -> Unit) {
    afterRender.add(f)
  }

  /** Records a child node and renders [content] into it. */
  fun child(kind: String, text: String? = null, modifier: Modifier = Modifier,
            content: (Ui.() -> Unit)? = null): UiNode {
    val key = nextKey(kind)
    val n = node.add(UiNode(kind, text, key))
    n.modifier = modifier
    modifierElements(modifier).forEach { if (it is NodeAwareElement) it.attached(n) }
    content?.let { inside(n, key, locals, it) }
    return n
  }

  /** Runs [content] with [n] as the node it records into. */
  fun inside(n: UiNode, key: String = n.key, locals: Map<ProvidableCompositionLocal<*>, Any?> = this.locals,
             content: Ui.() -> Unit) {
    val ctx = Ui(n, root, key, locals, afterRender)
    val previous = current.get()
    current.set(ctx)
    try {
      ctx.content()
    }
    finally {
      current.set(previous)
    }
  }

  /** A context that keeps recording here, with its own slot keys ([scope] of noria). */
  fun keyed(key: Any?, locals: Map<ProvidableCompositionLocal<*>, Any?> = this.locals): Ui =
    Ui(node, root, "$slotPrefix/[$key]", locals, afterRender)

  @Suppress("UNCHECKED_CAST")
  override fun <T> getCurrent(key: ProvidableCompositionLocal<T>): T =
    if (locals.containsKey(key)) locals[key] as T else key.defaultValue()

  override val noriaState: NoriaState? get() = null

  /**
   * In this stub the weight is ignored and the modifier comes back unchanged, unlike Compose,
   * where weight sizes the element in proportion to its weight among its siblings.
   */
  override fun Modifier.weight(weight: Float): Modifier = this

  companion object {
    internal val current = ThreadLocal<Ui?>()

    /** The context being rendered on this thread (CompositionLocal.current reads it). */
    fun current(): Ui = current.get() ?: error("no UI is being rendered")
  }
}

/** The current ctx as the stand-in's own context type: every NoriaContext of the stand-in is a [Ui]. */
val NoriaContext.ui: Ui get() = this as Ui

/**
 * What a text input's model offers the user's typing (the `type` and `enter` commands): the frontend's editor model
 * implements it over the editor's document.
 */
interface TextEditing {
  val currentText: String

  /** Inserts [text] at the caret of the input, in a change of the store. */
  fun typeText(text: String)
}
