/*
 * Runs the "Attach to Process" goto search and draws its results. search runs every registered
 * process provider for the query and streams snapshots of the found processes, grouped by provider
 * name. It sends a copy after each provider emission and a final snapshot marked completed.
 * resultContent shows a snapshot in one of two ways. When only one attach action applies and no
 * processes were found, it offers a single confirm action; otherwise it shows a list.
 * buildItemList builds that list from group headers, process items, manual attach entries parsed
 * by resolveAddress, and a loading row.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.theme.components.Trim
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.ui.gotoPanel.GotoMatcher
import fleet.frontend.ui.gotoPanel.GotoProvider
import fleet.frontend.ui.gotoPanel.GotoProviderFactory
import fleet.frontend.ui.gotoPanel.GotoProviderSearchOption
import fleet.frontend.ui.gotoPanel.gotoPanelHintLabel
import fleet.frontend.ui.gotoPanel.gotoPanelListCell
import fleet.frontend.ui.gotoPanel.gotoPanelListViewOptions
import fleet.frontend.ui.triggers.DebugActionIds
import fleet.util.logging.KLogger
import fleet.util.logging.logger
import fleet.util.updateSeparating

import java.util.concurrent.ConcurrentSkipListMap

import kotlin.time.TimeMark
import kotlin.time.TimeSource

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.launch

import noria.NoriaContext
import noria.OptOutFromScopes
import noria.StateCell
import noria.impl.enterScope
import noria.impl.exitScope
import noria.memo
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionPresentation
import noria.model.CommonTrigger
import noria.model.Trigger
import noria.state
import noria.ui.components.FocusTargetScope
import noria.ui.components.list.ListActions
import noria.ui.components.list.ListItem
import noria.ui.components.list.ListItemOpts
import noria.ui.components.list.ListModel
import noria.ui.components.list.InnerList
import noria.ui.components.list.defaultListState
import noria.ui.components.list.listModel
import noria.ui.core.boundary
import noria.ui.core.contextActions
import noria.ui.withModifier

/**
 * Apart from the action context, the only state this instance keeps across searches is
 * cachedItems.
 */
class AttachDebugToProcessGotoProvider(
    private val actionContext: ActionContext
) : GotoProvider<AttachToProcessGotoResult> {

    /**
     * Provider flows are collected one after another in list order, so a slow provider delays the
     * ones after it. Each emission replaces that provider's group and sends a full snapshot.
     */
    override suspend fun search(
        queryText: String,
        options: Map<GotoProviderSearchOption, Boolean>,
        limit: Int
    ): Flow<AttachToProcessGotoResult> {
        val matcher = GotoMatcher(queryText)
        // Disabled actions are dropped up front, so both the manual attach entries and the
        // single-action confirm path see only enabled actions.
        val actions = attachToProcessActions().filter { action -> action.enabled() }
        // The skip-list map keeps groups sorted by name, so group headers come out in alphabetical
        // order.
        val itemsGroups = ConcurrentSkipListMap<String, List<AttachToProcessGotoItem.ProcessItem>>()

        return channelFlow {
            coroutineScope {
                // The query is seeded as an empty group. Empty groups get no header, so it only
                // affects checks over all groups, such as the confirm-action test in
                // resultContent.
                itemsGroups[queryText] = emptyList()
                // Each factory name becomes both the group key and its header text.
                val results = attachToProcessProviders.map { factory ->
                    factory.name to factory.provideSearch(queryText, matcher)
                }
                launch {
                    for ((group, result) in results) {
                        // Every emission overwrites cachedItems for this query, so the entry holds
                        // the items of whichever group emitted last, with a monotonic timestamp.
                        result.collect { items ->
                            cachedItems[queryText] = TimeSource.Monotonic.markNow() to items
                            itemsGroups[group] = items
                            // toMap copies the map in its sorted order, so later updates do not
                            // change a snapshot that was already sent.
                            send(
                                AttachToProcessGotoResult(
                                    actions = actions,
                                    query = queryText,
                                    processes = itemsGroups.toMap(),
                                    matcherUsed = matcher,
                                )
                            )
                        }
                    }
                    // Sent once, after every provider flow has finished. For an empty query this
                    // removes the loading row built in buildItemList.
                    send(AttachToProcessGotoResult(actions = actions, query = queryText, processes = itemsGroups.toMap(), matcherUsed = matcher, completed = true))
                }
            }
        }.catch {
            // Any failure, including one thrown inside a provider flow, ends the search with a
            // result that carries the error and the groups gathered so far. Here processes is the
            // live map, not a copy.
            emit(
                AttachToProcessGotoResult(
                    actions = actions,
                    query = queryText,
                    error = it,
                    processes = itemsGroups,
                    matcherUsed = matcher,
                )
            )
        }
        .onEmpty {
            // Fallback result for a flow that completes without emitting anything.
            emit(
                AttachToProcessGotoResult(
                    actions = actions,
                    query = queryText,
                    processes = itemsGroups,
                    matcherUsed = matcher,
                )
            )
        }
    }

    /**
     * Keyed by query text. Each value pairs the last stored items with the time they were stored.
     */
    internal val cachedItems = ConcurrentSkipListMap<String, Pair<TimeMark, List<AttachToProcessGotoItem.ProcessItem>>>()

    /**
     * Factory for the goto panel, identified by ID. It has no trigger of its own and does not seed
     * the query from the selection.
     */
    companion object : GotoProviderFactory<AttachToProcessGotoResult> {
        val ID: GotoProviderFactory.ID = GotoProviderFactory.ID("attach-debugger-to-process")
        override val name: String = "Attach to Process"
        override val plaqueText: String = "Attach to Process"
        override val trigger: Trigger? = null
        override val useSelectionForInitialQuery: Boolean = false

        override val NoriaContext.placeholderText: String
            get() = "Enter host:port or search process"

        @Composable
        override fun NoriaContext.createProvider(
            actionContext: ActionContext,
        ): AttachDebugToProcessGotoProvider = AttachDebugToProcessGotoProvider(actionContext)
    }

    @OptOutFromScopes
    @Composable
    override fun FocusTargetScope.resultContent(
        result: AttachToProcessGotoResult,
        options: Map<GotoProviderSearchOption, StateCell<Boolean>>,
        onRenderLastItem: (ListModel<*>, ListActions<*>) -> Unit
    ) {
        // A single action without any found processes is confirmed directly instead of showing the list
        val confirmAction =
            result.actions.takeIf { actions -> actions.size == 1 && result.processes.all { (_, processes) -> processes.isEmpty() } }
                ?.first()

        if (confirmAction != null) {
            // Message from the last failed attach, shown as a hint label.
            val error = state<String?> { null }
            // Confirm attaches with the raw query text. A thrown error becomes a message instead
            // of propagating, falling back to the exception class name when the error has no
            // message.
            withModifier(Modifier.contextActions(Action(
                DebugActionIds.AttachToProcess.id,
                presentation = ActionPresentation("Attach"),
                triggers = setOf(CommonTrigger.Confirm),
            ) { actionContext, _ ->
                try {
                    confirmAction.attach(actionContext, result.query)
                } catch (e: Throwable) {
                    error.update { e.message ?: "Error: ${e::class.simpleName}" }
                }
            }
            )) {
                error.read()?.let {
                    gotoPanelHintLabel(it, color = ThemeKeys.textPrimary)
                }
            }
        } else {
            boundary {
                Column(
                    modifier = Modifier.padding(bottom = 8.dp)
                ) {
                    val matcherUsed = result.matcherUsed
                    // List state is kept per query
                    noriaState?.enterScope(result.query)
                    val listState = defaultListState()
                    noriaState?.exitScope()
                    val error = state<String?> { null }
                    // Rebuilt from each snapshot. Choosing an item calls
                    // confirmAttachToProcessItem with the shared error state, whose message is
                    // drawn below.
                    val itemList = buildItemList(result, matcherUsed)
                    val listModel =
                        listModel(itemList, listState, gotoPanelListViewOptions) { item ->
                            confirmAttachToProcessItem(item, result, error)
                        }
                    // propagateMinConstraints makes the list fill the box. The error label comes
                    // later, so it draws on top of the list.
                    Box(Modifier.fillMaxSize(), propagateMinConstraints = true) {
                        this@resultContent.InnerList(listModel, scrollable = true)
                        error.read()?.let {
                            gotoPanelHintLabel(it, color = ThemeKeys.textPrimary)
                        }
                    }
                }
            }
        }
    }

}

// A bare port is resolved against localhost
fun resolveAddress(address: String): HostPort {
  val parts = address.split(':')
  // For example, "5005" gives localhost and 5005, and "host:5005" gives host and 5005. Any input
  // with two or more colons gives a null host and a null port.
  val (host, portStr) = when (parts.size) {
    1 -> "localhost" to parts[0]
    2 -> parts[0] to parts[1]
    else -> null to null
  }
  // A non-numeric or empty port becomes null. So "" yields localhost with no port, and addActions
  // adds nothing for it.
  val port = portStr?.toIntOrNull()
  return HostPort(host, port)
}

/**
 * Created on first use.
 */
private val logger: KLogger by lazy { logger<AttachToProcessGotoProvider>() }

/**
 * Draws a list cell whose title is highlighted where the matcher hits and trimmed in the middle.
 * The weighted spacer takes up the rest of the row.
 */
@Composable
internal fun NoriaContext.renderItem(opts: ListItemOpts, title: String, gotoMatcher: GotoMatcher) {
  gotoPanelListCell(opts) { colors ->
    UiText(
      buildStringWithMatcher(title, gotoMatcher.toMatcher(), color = colors.text),
      style = TextStyleKeys.default,
      trim = Trim.Middle)
    Spacer(Modifier.weight(1f))
  }
}

/**
 * Memoized list built from a snapshot: process groups first, then the manual attach entries, then
 * the loading row.
 */
@Composable
internal fun NoriaContext.buildItemList(result: AttachToProcessGotoResult,
                                       matcher: GotoMatcher): List<ListItem<AttachToProcessGotoItem>> =
  memo {
    buildList {
      // Separators and the loading row are used only for an empty query.
      val needSeparators = result.query.isEmpty()

      updateSeparating({ if (needSeparators) separator(matcher) }) { newGroup ->
        addGroupedItems(result.processes, matcher)
        addActions(result, matcher)
        // Until the completed snapshot arrives, the loading row sits in its own group at the end.
        if (needSeparators && !result.completed) {
          newGroup()
          add(AttachToProcessGotoItem.Loading().listItem(matcher))
        }
      }
    }
  }

private fun MutableList<ListItem<AttachToProcessGotoItem>>.addGroupedItems(
  map: Map<String, List<AttachToProcessGotoItem>>,
  matcher: GotoMatcher
) {
  // For example, {"A": [p1, p2], "B": []} gives Header A, p1, p2. An empty group adds nothing, not
  // even its header.
  for ((group, items) in map) {
    items.forEachIndexed { index, item ->
      if (index == 0) {
        add(AttachToProcessGotoItem.Header(group).listItem(matcher))
      }
      add(item.listItem(matcher))
    }
  }
}

private fun MutableList<ListItem<AttachToProcessGotoItem>>.addActions(result: AttachToProcessGotoResult,
                                                                      matcher: GotoMatcher) {
  // Manual entries need a parsed address. For "8000" with one action, the entry is "Attach
  // Manually: localhost:8000". With several actions, each title also names that action's
  // processKind.
  if (result.query.isEmpty()) return
  val (host, port) = resolveAddress(result.query)
  if (host == null || port == null) return
  val address = "$host:$port"

  fun title(action: AttachToProcessGotoItem.Action) =
    if (result.actions.size > 1) "Attach Manually - ${action.processKind}: $address"
    else "Attach Manually: $address"

  // One entry per enabled action, all pointing at the same address.
  addAll(result.actions.map { it.listItem(matcher, title(it)) })
}

private fun MutableList<ListItem<AttachToProcessGotoItem>>.separator(matcher: GotoMatcher) {
  add(AttachToProcessGotoItem.Separator().listItem(matcher))
}
