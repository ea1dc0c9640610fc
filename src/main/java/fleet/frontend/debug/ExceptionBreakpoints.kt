package fleet.frontend.debug

import fleet.common.debug.DebugBreakpoint
import fleet.common.debug.DebugBreakpointEntity
import fleet.common.debug.supportedDebuggers
import fleet.common.topology.Service
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.findPluginScope
import fleet.kernel.shared
import fleet.frontend.ui.gotoPanel.gotoProviderFactory
import fleet.protocol.debug.BreakpointId
import fleet.protocol.debug.DebuggerId
import fleet.protocol.debug.ExceptionBreakpoint
import fleet.util.UID
import noria.model.ActionContext

// Registers the goto panels that add exception breakpoints: pick an exception, or type a class name pattern
internal fun ContributionScope.exceptionGotoProvider() {
  gotoProviderFactory(SelectExceptionGotoProvider.ID, SelectExceptionGotoProvider)
  gotoProviderFactory(AddExceptionBreakpointGotoProvider.ID, AddExceptionBreakpointGotoProvider)
}

// The exception breakpoint factory a debugger's plug-in contributed through ExceptionBreakpointFactoryEntity, if any
internal val DebuggerId.exceptionBreakpointFactory: ((String) -> ExceptionBreakpoint)?
  get() = ExceptionBreakpointFactoryEntity.all().firstOrNull { it.debuggerId == this }?.factory

// The debuggers of the running services that can create exception breakpoints
internal fun exceptionBreakpointDebuggers(): List<DebuggerId> =
  Service.all()
    .flatMap { service -> service.supportedDebuggers.orEmpty() }
    .distinct()
    .filter { it.exceptionBreakpointFactory != null }

/**
 * Adds an exception breakpoint on the classes matching [pattern], built by the factory of [debuggerId] or else of the
 * first debugger that has one; nothing happens when no debugger can create exception breakpoints. An exception
 * breakpoint has no file, and the breakpoint shows its class name whatever the [label].
 */
internal fun createExceptionBreakpoint(
  actionContext: ActionContext,
  pattern: String,
  label: String?,
  debuggerId: DebuggerId? = null,
) {
  // An explicit debugger without a factory returns here; only a null debuggerId falls back to the
  // first debugger that has one.
  val factory = (debuggerId ?: exceptionBreakpointDebuggers().firstOrNull())?.exceptionBreakpointFactory ?: return
  // The factory runs before the asynchronous change, with the caller.
  val breakpoint = factory(pattern)
  // Asynchronous, so the breakpoint may not exist yet when this function returns.
  findPluginScope(DebugPlugin).changeAsync {
    shared {
      new(DebugBreakpointEntity) {
        // The enabled state is the one the factory built into the breakpoint.
        it[DebugBreakpointEntity.debugBreakpointAttr] = DebugBreakpoint(breakpoint, enabled = breakpoint.enabled)
        // A fresh random id every time, so adding the same pattern twice gives two breakpoints.
        it[DebugBreakpointEntity.breakpointIdAttr] = BreakpointId(UID.random())
      }
    }
  }
}
