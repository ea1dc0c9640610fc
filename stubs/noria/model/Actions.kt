// Stand-in for the host IDE: noria's actions system.
package noria.model

import androidx.compose.ui.input.pointer.PointerKeyboardModifiers
import fleet.host.HostRuntime
import fleet.host.perHost
import kotlinx.coroutines.CoroutineScope

class ActionPresentation(val name: String)

enum class Propagate { STOP, CONTINUE }

enum class PopupDirection { LeftToRight }

enum class PopupPlace { Bottom }

enum class PopupFocusPolicy { CloseOnUnfocus }

data class KeyTrigger(val name: String) : Trigger {
  override fun toString(): String = name
}

object CommonTrigger {
  val ArrowDown: Trigger = KeyTrigger("ArrowDown")
  val ArrowUp: Trigger = KeyTrigger("ArrowUp")
  val Cancel: Trigger = KeyTrigger("Cancel")
  val Confirm: Trigger = KeyTrigger("Confirm")
  val Copy: Trigger = KeyTrigger("Copy")
  val FollowHyperLink: Trigger = KeyTrigger("FollowHyperLink")
  val GoToDefinition: Trigger = KeyTrigger("GoToDefinition")
  val GoToTypeDefinition: Trigger = KeyTrigger("GoToTypeDefinition")
  val Open: Trigger = KeyTrigger("Open")
  val ShowContextMenu: Trigger = KeyTrigger("ShowContextMenu")
  val WrapLine: Trigger = KeyTrigger("WrapLine")

  val all: List<Trigger> = listOf(ArrowDown, ArrowUp, Cancel, Confirm, Copy, FollowHyperLink, GoToDefinition,
                                  GoToTypeDefinition, Open, ShowContextMenu, WrapLine)
}

enum class FleetActionIds(idString: String) {
  ShowGotoRunPanel("run/show-goto-run-panel");

  val id: ActionId = ActionId(idString)
}

object CommonDataKeys {
  val keyboardModifiers: DataKey<PointerKeyboardModifiers> = UniqueDataKey("keyboardModifiers")
  /** Several per node: put with this key as the third argument. */
  val contextActions: DataKey<Action> = UniqueDataKey("contextActions")
  val overrideContextActions: DataKey<Action> = UniqueDataKey("overrideContextActions")
}

class Requirement<out T> internal constructor(val key: DataKey<*>, val required: Boolean)

interface LookupScope {
  fun <T> getValue(requirement: Requirement<T>): T
}

interface RequirementsBuilder {
  fun <T> required(key: DataKey<T>): Requirement<T>

  fun <T> optional(key: DataKey<T>): Requirement<T>
}

interface PerformScope : LookupScope {
  val coroutineScope: CoroutineScope

  @Suppress("PropertyName")
  val __internalActionContext: ActionContext
}

interface PresenterScope : LookupScope {
  fun setName(name: String)

  fun setHidden(hidden: Boolean)

  fun callback(f: PerformScope.() -> Unit)
}

class Presenter internal constructor(internal val present: PresenterScope.() -> Unit)

interface ActionBuilder : RequirementsBuilder {
  fun shortcut(trigger: Trigger)

  fun callback(f: PerformScope.() -> Unit): Presenter = dynamic { callback(f) }

  fun dynamic(f: PresenterScope.() -> Unit): Presenter
}

class Action(
  id: ActionId? = null,
  val presentation: ActionPresentation = ActionPresentation(""),
  triggers: Set<Trigger> = emptySet(),
  perform: (CoroutineScope.(ActionContext) -> Propagate)? = null,
  identifier: ActionId? = null,
  bindings: Set<Trigger> = emptySet(),
  actionRule: ((ActionBuilder) -> Presenter)? = null,
  handler: ((ActionContext) -> Propagate)? = null,
) {
  constructor(id: ActionId, presentation: ActionPresentation, triggers: Set<Trigger>, block: (ActionContext, CoroutineScope) -> Unit)
    : this(id, presentation, triggers, perform = { ctx -> block(ctx, this); Propagate.STOP })

  val id: ActionId = id ?: identifier ?: ActionId("anonymous/${presentation.name}")
  internal val rule: ((ActionBuilder) -> Presenter)? = actionRule
  internal val run: (CoroutineScope.(ActionContext) -> Propagate)? =
    perform ?: handler?.let { h -> { ctx: ActionContext -> h(ctx) } }
  private val ownTriggers: Set<Trigger> = triggers + bindings

  val triggers: Set<Trigger> by lazy {
    ownTriggers + (rule?.let { r -> runCatching { Evaluation(this, ActionContext(), null).apply { r(this) }.shortcuts }.getOrNull() }.orEmpty())
  }

  fun matches(trigger: Trigger): Boolean = trigger == id || trigger in triggers

  override fun toString(): String = "Action(${id.id})"
}

fun buildAction(id: ActionId, name: String, builder: ActionBuilder.() -> Presenter): Action =
  Action(id, ActionPresentation(name), actionRule = builder)

class ActionState(val action: Action, val name: String, val available: Boolean, val perform: () -> Propagate)

private class Evaluation(val action: Action, val ctx: ActionContext, scope: CoroutineScope?) : ActionBuilder, LookupScope {
  val scope: CoroutineScope = scope ?: HostRuntime.scope
  var missingRequired = false
  val shortcuts = LinkedHashSet<Trigger>()

  override fun <T> required(key: DataKey<T>): Requirement<T> {
    if (ctx[key] == null) missingRequired = true
    return Requirement(key, true)
  }

  override fun <T> optional(key: DataKey<T>): Requirement<T> = Requirement(key, false)

  override fun shortcut(trigger: Trigger) {
    shortcuts.add(trigger)
  }

  override fun dynamic(f: PresenterScope.() -> Unit): Presenter = Presenter(f)

  @Suppress("UNCHECKED_CAST")
  override fun <T> getValue(requirement: Requirement<T>): T = ctx[requirement.key as DataKey<Any?>] as T

  fun state(): ActionState {
    var shownName = action.presentation.name.ifEmpty { action.id.id }
    val unavailable = { ActionState(action, shownName, false) { Propagate.CONTINUE } }
    val perform = action.run?.let { r -> { r(scope, ctx) } }
    val rule = action.rule ?: return ActionState(action, shownName, perform != null, perform ?: { Propagate.CONTINUE })
    var isHidden = false
    val lookup: LookupScope = this
    var callback: (PerformScope.() -> Unit)? = null
    try {
      val presenter = rule(this)
      if (missingRequired) return unavailable()
      presenter.present(object : PresenterScope, LookupScope by lookup {
        override fun setName(name: String) {
          shownName = name
        }

        override fun setHidden(hidden: Boolean) {
          isHidden = hidden
        }

        override fun callback(f: PerformScope.() -> Unit) {
          callback = f
        }
      })
    }
    catch (e: Throwable) {
      HostRuntime.logFailure(e)
      return unavailable()
    }
    // a plain perform function needs only the rule's consent; a built action needs a callback
    if (perform != null) return ActionState(action, shownName, !isHidden, perform)
    val cb = callback ?: return unavailable()
    return ActionState(action, shownName, !isHidden) {
      cb(object : PerformScope, LookupScope by lookup {
        override val coroutineScope: CoroutineScope get() = scope
        override val __internalActionContext: ActionContext get() = ctx
      })
      Propagate.STOP
    }
  }
}

object Actions {
  class Registered(val action: Action, val scope: CoroutineScope?)

  data class Performed(val trigger: String, val actionId: String?, val name: String?) {
    val performed: Boolean get() = actionId != null

    override fun toString(): String =
      if (actionId == null) "action $trigger: not available" else "action $trigger: performed $actionId ($name)"
  }

  val registry: MutableList<Registered> by perHost { ArrayList() }

  fun register(action: Action, scope: CoroutineScope?) {
    registry.add(Registered(action, scope))
  }

  fun trigger(name: String): Trigger = CommonTrigger.all.firstOrNull { it.toString() == name } ?: ActionId(name)

  fun states(ctx: ActionContext, trigger: Trigger): List<ActionState> {
    val contextual = ctx.getAll(CommonDataKeys.overrideContextActions).asReversed() +
                     ctx.getAll(CommonDataKeys.contextActions).asReversed()
    return (contextual.map { it to null } + registry.map { it.action to it.scope })
      .filter { it.first.matches(trigger) }
      .map { (action, scope) -> Evaluation(action, ctx, scope).state() }
  }

  fun perform(ctx: ActionContext, trigger: Trigger): Performed {
    var first: Performed? = null
    for (state in states(ctx, trigger).filter { it.available }) {
      val result = runCatching { state.perform() }.onFailure(HostRuntime::logFailure).getOrDefault(Propagate.STOP)
      if (first == null) first = Performed(trigger.toString(), state.action.id.id, state.name)
      if (result == Propagate.STOP) break
    }
    return first ?: Performed(trigger.toString(), null, null)
  }
}

fun ActionContext.performAction(trigger: Trigger): Boolean = Actions.perform(this, trigger).performed

@JvmName("performActionIn")
fun performAction(actionContext: ActionContext, trigger: Trigger): Boolean = actionContext.performAction(trigger)
