/*
 * Turns a typed exception class name into one choice per debugger that can make exception
 * breakpoints, and turns a confirmed choice into a breakpoint. search trims the query and builds
 * an item for each id from exceptionBreakpointDebuggers. All items share the same name, package
 * and icon. It emits them as a single finished result. onConfirm passes the item's full name,
 * short name and debugger id to createExceptionBreakpoint. The companion acts as the factory that
 * labels the panel and builds a new provider each time it is asked.
 */
package fleet.frontend.debug

import androidx.compose.runtime.Composable
import fleet.frontend.icons.IconKeys
import fleet.frontend.ui.gotoPanel.GotoProvider
import fleet.frontend.ui.gotoPanel.GotoProviderFactory
import fleet.frontend.ui.gotoPanel.GotoProviderSearchOption
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import noria.NoriaContext
import noria.model.ActionContext
import noria.model.Trigger

/**
 * The exception chooser of the Breakpoints tab: the typed exception class name, offered for every debugger that can
 * create exception breakpoints; confirming one adds an exception breakpoint for it.
 */
internal class SelectExceptionGotoProvider : GotoProviderWithLoadingList<ExceptionItem>() {

  override suspend fun search(
    queryText: String,
    options: Map<GotoProviderSearchOption, Boolean>,
    limit: Int,
  ): Flow<GotoProviderWithLoadingListResult<ExceptionItem>> {
    val fqName = queryText.trim()
    // Example: "java.lang.IllegalStateException" gives name "IllegalStateException" and
    // packageName "java.lang". A bare "Foo" has no dot, so the package is "", which becomes null,
    // and no tail text is shown.
    val items =
      if (fqName.isEmpty()) emptyList()
      else exceptionBreakpointDebuggers().map { debuggerId ->
        ExceptionItem(
          name = fqName.substringAfterLast('.'),
          packageName = fqName.substringBeforeLast('.', "").ifEmpty { null },
          fqName = fqName,
          debuggerId = debuggerId,
          icon = IconKeys.Breakpoints.exceptionBreakpoint,
        )
      }
    // The list is complete at once, so the only emission is marked completed. limit can drop
    // debuggers beyond it.
    return flowOf(GotoProviderWithLoadingListResult(query = queryText, items = items.take(limit), completed = true))
  }

  override fun onConfirm(actionContext: ActionContext, confirmedItem: ExceptionItem) {
    createExceptionBreakpoint(actionContext, pattern = confirmedItem.fqName, label = confirmedItem.name, debuggerId = confirmedItem.debuggerId)
  }

  override fun itemName(item: ExceptionItem): String = item.name

  override fun tailText(item: ExceptionItem): String? = item.packageName

  override fun itemIcon(item: ExceptionItem) = item.icon

  override fun emptyText(): String = "Type the class name of an exception"

  companion object : GotoProviderFactory<GotoProviderWithLoadingListResult<ExceptionItem>> {
    val ID: GotoProviderFactory.ID = GotoProviderFactory.ID("select-exception")
    override val name: String = "Add Exception Breakpoint"
    override val plaqueText: String = "Exception Breakpoint"
    override val trigger: Trigger? = null
    override val useSelectionForInitialQuery: Boolean = false

    override val NoriaContext.placeholderText: String
      get() = "Enter the exception class name"

    @Composable
    override fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<GotoProviderWithLoadingListResult<ExceptionItem>> =
      SelectExceptionGotoProvider()
  }
}
