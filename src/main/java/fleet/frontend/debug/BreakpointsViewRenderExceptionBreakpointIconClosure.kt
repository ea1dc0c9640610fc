package fleet.frontend.debug

import fleet.compose.theme.components.Icon
import fleet.frontend.icons.IconKeys
import noria.NoriaContext

// Tooltip content that shows the exception breakpoint icon
internal object BreakpointsViewRenderExceptionBreakpointIconClosure : (NoriaContext) -> Unit {
  /**
   * A stateless singleton, so every caller reuses this one function instance.
   */
  override fun invoke(context: NoriaContext) {
    context.Icon(IconKeys.Breakpoints.exceptionBreakpoint)
  }
}
