/*
 * Models each row of the attach-to-process goto list as one variant of a closed hierarchy, and
 * each variant builds its own ListItem with a height key and a renderer. Process and action rows
 * are runnable and use the shared listItem renderer. Separator, header and loading rows override
 * listItem to draw fixed content and pass false for the runnable flag. Running a process row asks
 * the handler registered for its debugger id to attach. Running an action row reads a host and
 * port from the typed query.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.theme.getTheme
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.ui.gotoPanel.GotoListHeader
import fleet.frontend.ui.gotoPanel.GotoListSeparator
import fleet.frontend.ui.gotoPanel.GotoMatcher
import fleet.frontend.ui.gotoPanel.gotoPanelPadding
import fleet.protocol.debug.DebuggerId
import fleet.protocol.debug.ProcessAttachInfo

import noria.model.ActionContext
import noria.ui.components.list.ListItem

sealed class AttachToProcessGotoItem {

  abstract val key: Any
  abstract val title: String

  // The explicit title, when given, replaces the item's own title in the rendered row.
  open fun listItem(matcher: GotoMatcher, title: String? = null): ListItem<AttachToProcessGotoItem> {
    // The runnable flag comes from whether this variant implements RunnableGotoItem, so only
    // ProcessItem and Action rows get true.
    return ListItem(key, this, DefaultDebugHeightKey, this is RunnableGotoItem, title) { opts ->
      renderItem(opts, title ?: this@AttachToProcessGotoItem.title, matcher)
    }
  }

  data class ProcessItem(val debuggerId: DebuggerId, val info: ProcessAttachInfo) : AttachToProcessGotoItem(), RunnableGotoItem {
    /**
     * The row is its own key, so data-class equality on debuggerId and info decides whether two
     * rows are the same list entry.
     */
    override val key: ProcessItem get() = this
    override val title: String
      get() = info.title

    override fun ActionContext.run(query: String): Result<Any> {
      // A missing handler becomes a failed Result rather than a thrown exception.
      val handler = getAttachToProcessHandler(debuggerId) ?: return Result.failure(IllegalStateException("Can not find attach handler for debugger $debuggerId"))
      return handler.attach(this, info)
    }
  }

  data class Action(val processKind: String, val enabled: () -> Boolean = { true }, val action: (actionContext: ActionContext, host: String, port: Int) -> Unit) : AttachToProcessGotoItem(), RunnableGotoItem {
    // Rows are keyed by processKind, so two actions with the same kind share one key.
    override val key: String get() = processKind
    // The title is empty, so a visible label must come from the title argument of listItem.
    override val title: String = ""

    override fun ActionContext.run(query: String): Result<Any> {
      val (host, port) = resolveAddress(query)
      // If either part of the resolved address is null, the action is never invoked and the user
      // gets the format hint.
      return if (host != null && port != null) {
        action(this, host, port)
        Result.success("Ok")
      } else Result.failure(IllegalArgumentException("Please input address in the format host:port."))
    }
  }

  class Separator : AttachToProcessGotoItem() {
    /**
     * A fresh object per instance gives every separator a distinct key, so several separators can
     * sit in one list.
     */
    override val key: Any = Any()
    override val title: String = ""

    override fun listItem(matcher: GotoMatcher, title: String?): ListItem<AttachToProcessGotoItem> {
      return ListItem(key, this, GotoDebugSeparatorHeightKey, false, null) {
        GotoListSeparator()
      }
    }
  }

  class Header(override val title: String) : AttachToProcessGotoItem() {
    /**
     * Headers are keyed by their text, so two headers with equal titles collide.
     */
    override val key: String = title

    override fun listItem(matcher: GotoMatcher, title: String?): ListItem<AttachToProcessGotoItem> {
      return ListItem(key, this, GotoDebugHeaderHeightKey, false, null) {
        GotoListHeader(this@Header.title)
      }
    }
  }

  class Loading : AttachToProcessGotoItem() {
    override val key: Any = Any()
    override val title: String = ""

    override fun listItem(matcher: GotoMatcher, title: String?): ListItem<AttachToProcessGotoItem> {
      return ListItem(key, this, GotoDebugLoadingHeightKey, false, null) {
        Row(
          modifier = Modifier.padding(horizontal = gotoPanelPadding).height(16.dp),
          verticalAlignment = Alignment.CenterVertically
        ) {
          UiText("Loading…",
                 getTheme()[ThemeKeys.listItemTextSecondary],
                 TextStyleKeys.Medium)
        }
      }
    }
  }

}
