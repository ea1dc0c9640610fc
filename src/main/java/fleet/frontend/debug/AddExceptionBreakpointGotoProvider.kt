/*
 * Supplies a goto-panel provider that turns the typed query into an exception breakpoint pattern.
 * The companion acts as its factory and holds the panel's placeholder, name and plaque texts, with
 * no trigger bound. On confirm, blank input returns a failed Result. Any other query is passed to
 * createExceptionBreakpoint as the pattern, with no label, and the provider reports success.
 */
package fleet.frontend.debug

import androidx.compose.runtime.Composable
import fleet.frontend.ui.gotoPanel.GotoProvider
import fleet.frontend.ui.gotoPanel.GotoProviderFactory
import fleet.frontend.ui.gotoPanel.GotoProviderWithTextDescription
import noria.NoriaContext
import noria.model.ActionContext
import noria.model.Trigger

internal class AddExceptionBreakpointGotoProvider : GotoProviderWithTextDescription() {

  companion object : GotoProviderFactory<String> {
    val ID = GotoProviderFactory.ID("add-exception-breakpoint")

    @Composable
    override fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<String> {
      return AddExceptionBreakpointGotoProvider()
    }

    override val NoriaContext.placeholderText: String
      get() = "Enter exception name pattern to add exception breakpoint"
    override val name: String
      get() = "Add Exception Breakpoint"
    override val plaqueText: String
      get() = "Add Exception Breakpoint"
    override val trigger: Trigger?
      get() = null
  }

  override fun confirm(actionContext: ActionContext, query: String): Result<String> {
    // Whitespace-only queries such as "   " count as blank, so no breakpoint is created for them.
    if (query.isBlank()) {
      return Result.failure(IllegalArgumentException("Blank names are not allowed"))
    }
    createExceptionBreakpoint(actionContext = actionContext, pattern = query, label = null)
    return Result.success("Ok")
  }
}
