package fleet.frontend.debug

import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import fleet.compose.theme.components.Trim
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.compose.theme.keys.TextStyleKeys
import fleet.frontend.ui.gotoPanel.GotoMatcher
import fleet.frontend.ui.gotoPanel.gotoPanelListCell
import fleet.util.logging.KLogger
import fleet.util.logging.logger
import fleet.util.updateSeparating

import noria.NoriaContext
import noria.memo
import noria.ui.components.list.ListItem
import noria.ui.components.list.ListItemOpts

// A bare port is resolved against localhost
fun resolveAddress(address: String): HostPort {
  val parts = address.split(':')
  val (host, portStr) = when (parts.size) {
    1 -> "localhost" to parts[0]
    2 -> parts[0] to parts[1]
    else -> null to null
  }
  val port = portStr?.toIntOrNull()
  return HostPort(host, port)
}

private val logger: KLogger by lazy { logger<AttachToProcessGotoProvider>() }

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

@Composable
internal fun NoriaContext.buildItemList(result: AttachToProcessGotoResult,
                                       matcher: GotoMatcher): List<ListItem<AttachToProcessGotoItem>> =
  memo {
    buildList {
      val needSeparators = result.query.isEmpty()

      updateSeparating({ if (needSeparators) separator(matcher) }) { newGroup ->
        addGroupedItems(result.processes, matcher)
        addActions(result, matcher)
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
  if (result.query.isEmpty()) return
  val (host, port) = resolveAddress(result.query)
  if (host == null || port == null) return
  val address = "$host:$port"

  fun title(action: AttachToProcessGotoItem.Action) =
    if (result.actions.size > 1) "Attach Manually - ${action.processKind}: $address"
    else "Attach Manually: $address"

  addAll(result.actions.map { it.listItem(matcher, title(it)) })
}

private fun MutableList<ListItem<AttachToProcessGotoItem>>.separator(matcher: GotoMatcher) {
  add(AttachToProcessGotoItem.Separator().listItem(matcher))
}
