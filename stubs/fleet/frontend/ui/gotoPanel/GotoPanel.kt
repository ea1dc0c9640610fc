// Stand-in for the host IDE: the goto panel.
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.compose.theme.ThemeKey
import fleet.compose.theme.components.*
import fleet.frontend.ui.layout.closeDialogAction
import fleet.host.*
import fleet.host.ui.UiVersion
import fleet.host.ui.ui
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import noria.NoriaContext
import noria.StateCell
import noria.model.*
import noria.ui.components.FocusTargetScope
import noria.ui.components.list.*
import noria.ui.core.ActionContextElement
import noria.ui.core.contextActions

class GotoProviderSearchOption(val name: String)

interface GotoProvider<R> {
  suspend fun search(queryText: String, options: Map<GotoProviderSearchOption, Boolean>, limit: Int): Flow<R>

  @Composable
  fun FocusTargetScope.resultContent(result: R, options: Map<GotoProviderSearchOption, StateCell<Boolean>>,
                                     onRenderLastItem: (ListModel<*>, ListActions<*>) -> Unit)
}

abstract class GotoProviderWithTextDescription : GotoProvider<String> {
  override suspend fun search(queryText: String, options: Map<GotoProviderSearchOption, Boolean>, limit: Int): Flow<String> =
    flowOf(queryText)

  @Composable
  override fun FocusTargetScope.resultContent(result: String, options: Map<GotoProviderSearchOption, StateCell<Boolean>>,
                                              onRenderLastItem: (ListModel<*>, ListActions<*>) -> Unit) {
    gotoPanelHintLabel(if (result.isEmpty()) "Type a text and press Enter" else "Press Enter to confirm \"$result\"")
  }

  open fun confirm(actionContext: ActionContext, query: String): Result<String> = Result.success(query)
}

interface GotoProviderFactory<R> {
  val name: String
  val plaqueText: String
  val trigger: Trigger?
  val useSelectionForInitialQuery: Boolean get() = true
  val NoriaContext.placeholderText: String

  @Composable
  fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<R>

  data class ID(val id: String)
}

class GotoMatcher(val query: String) {
  fun matches(text: String): Boolean = text.contains(query.trim(), ignoreCase = true)

  fun toMatcher(): Matcher = Matcher { matches(it) }
}

val gotoPanelListViewOptions: ListViewOptions = ListViewOptions()

@Suppress("ObjectPropertyName")
@get:JvmName("getGotoPanelListViewOptionsUpper")
val GotoPanelListViewOptions: ListViewOptions get() = gotoPanelListViewOptions

val gotoPanelPadding: Dp = 12.dp

fun NoriaContext.gotoPanelHintLabel(text: String, color: ThemeKey<Color>? = null) {
  ui.child("hint", text)
}

fun NoriaContext.gotoPanelListCell(opts: ListItemOpts, content: RowScope.(ItemCellColors) -> Unit) {
  val colors = itemCellColors(opts)
  ui.child("row") { content(colors) }
}

fun NoriaContext.GotoListHeader(title: String) {
  ui.child("header", title)
}

fun NoriaContext.GotoListSeparator() {
  ui.child("separator", "---")
}

fun ContributionScope.gotoProviderFactory(id: GotoProviderFactory.ID, factory: GotoProviderFactory<*>) {
  GotoPanels.factories[id] = factory
  record("gotoProviderFactory", id)
}

fun showGotoProviderAction(id: ActionId, title: String, providers: List<GotoProviderFactory.ID>): Action =
  buildAction(id, title) { callback { GotoPanels.open(providers, __internalActionContext) } }

fun performGotoPanelAction(providers: List<GotoProviderFactory.ID>, scope: PluginScope, actionContext: ActionContext) {
  GotoPanels.open(providers, actionContext)
}

private class BaseContext(val base: ActionContext) : ActionContextElement {
  override fun contribute(ctx: ActionContext): ActionContext = ctx + base
}

class GotoPanel internal constructor(val factory: GotoProviderFactory<Any?>, val baseContext: ActionContext)
  : Surface("goto ${factory.name}") {
  var query: String = ""
    private set
  var message: String? = null
    private set
  private var result: Any? = null
  private var hasResult = false
  private var closed = false

  override val isOpen: Boolean get() = !closed
  override val locals: Map<androidx.compose.runtime.ProvidableCompositionLocal<*>, Any?> get() = emptyMap()

  private val closeAction = Action(ActionId("goto/close"), ActionPresentation("Close"),
                                   setOf(closeDialogAction, CommonTrigger.Cancel)) { _, _ -> close() }

  fun close() {
    closed = true
    GotoPanels.closed(this)
    UiVersion.bump()
  }

  fun setQuery(text: String) {
    query = text
    message = null
    UiVersion.bump()
  }

  override fun NoriaContext.content() {
    ui.child("goto", factory.plaqueText, Modifier.then(BaseContext(baseContext)).contextActions(closeAction)) {
      val input = child("input", query.ifEmpty { with(factory) { placeholderText } })
      input.data[INPUT] = true
      input.on("type") { setQuery(query + it) }
      input.on("confirm") { confirm() }
      input.on("cancel") { close() }
      val provider = slot("goto/provider") { with(factory) { createProvider(baseContext) } }
      currentProvider = provider
      LaunchedEffect(query) {
        provider.search(query, emptyMap(), LIMIT).collect {
          result = it
          hasResult = true
          UiVersion.bump()
        }
      }
      if (hasResult) {
        child("results") { with(provider) { resultContent(result, emptyMap()) { _, _ -> } } }
      }
      message?.let { child("error", it) }
    }
  }

  private var currentProvider: GotoProvider<Any?>? = null

  fun confirm() {
    val rows = tree.walk().filter { row ->
      "confirm" in row.handlers && row.data[INPUT] != true && row.walk().none { it.kind == "header" || it.kind == "separator" }
    }.toList()
    val row = rows.firstOrNull { "selected" in it.flags || "cursor" in it.flags } ?: rows.firstOrNull()
    if (row != null) {
      row.perform("confirm")
      return
    }
    val confirmable = tree.walk().map { it.actionContext() }
      .firstOrNull { ctx -> Actions.states(ctx, CommonTrigger.Confirm).any { it.available } }
    if (confirmable != null) {
      Actions.perform(confirmable, CommonTrigger.Confirm)
      return
    }
    (currentProvider as? GotoProviderWithTextDescription)?.let { provider ->
      provider.confirm(baseContext, query)
        .onSuccess { close() }
        .onFailure {
          message = it.message ?: "Error: ${it::class.simpleName}"
          UiVersion.bump()
        }
    }
  }

  fun focusContext(): ActionContext =
    tree.walk().map { it.actionContext() }
      .maxByOrNull { it.getAll(CommonDataKeys.contextActions).size + it.getAll(CommonDataKeys.overrideContextActions).size }
    ?: baseContext

  companion object {
    const val LIMIT = 100
    private const val INPUT = "goto.input"
  }
}

object GotoPanels {
  val factories: MutableMap<GotoProviderFactory.ID, GotoProviderFactory<*>> by perHost { LinkedHashMap() }
  private val openPanels: MutableList<GotoPanel> by perHost { ArrayList() }

  val current: GotoPanel? get() = openPanels.lastOrNull()

  @Suppress("UNCHECKED_CAST")
  fun open(providers: List<GotoProviderFactory.ID>, actionContext: ActionContext): GotoPanel? {
    val factory = providers.firstNotNullOfOrNull { factories[it] } as GotoProviderFactory<Any?>?
    if (factory == null) {
      fleet.host.HostRuntime.log.add("WARN no goto provider among $providers")
      return null
    }
    val panel = GotoPanel(factory, actionContext)
    if (openPanels.isEmpty()) focusBefore = Host.focusContext
    openPanels.add(panel)
    Host.open(panel)
    Host.focusContext = panelFocus
    return panel
  }

  internal fun closed(panel: GotoPanel) {
    openPanels.remove(panel)
    if (openPanels.isEmpty() && Host.focusContext === panelFocus) focusBefore?.let { Host.focusContext = it }
  }

  private val panelFocus: () -> ActionContext = { current?.focusContext() ?: ActionContext() }
  private var focusBefore: (() -> ActionContext)? by perHostVar { null }
}

