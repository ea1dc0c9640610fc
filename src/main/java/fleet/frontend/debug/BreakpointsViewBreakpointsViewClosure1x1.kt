/*
 * Renders the breakpoint list as a column. Non-exception breakpoints are grouped by type, sorted
 * with a comparator closure, and each group gets a header and a tree. Exception breakpoints follow
 * in their own group, which is shown when it has entries or when a new one can be created.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import fleet.common.debug.DebugBreakpointEntity
import fleet.kernel.plugins.PluginScope
import fleet.protocol.debug.ExceptionBreakpoint

internal fun BreakpointsViewBreakpointsViewClosure1x1(
  allBreakpointsEntities: List<DebugBreakpointEntity>,
  view: BreakpointsTabEntity,
  defaultFocusRequester: FocusRequester,
  pluginScope: PluginScope,
): ColumnScope.() -> Unit =
  {
    val breakpointsByType = allBreakpointsEntities
      .filterNot { it.debugBreakpoint.unwrap() is ExceptionBreakpoint }
      .groupBy { it.debugBreakpoint.breakpointType!! }

    val sortedByType = breakpointsByType.toSortedMap { left, right ->
      BreakpointsViewBreakpointsViewBreakpointsByTypeClosure1x1x3(left, right)
    }

    if (sortedByType.isEmpty()) {
      // This placeholder appears whenever no non-exception breakpoints exist, even when exception
      // breakpoints are present.
      BreakpointGroupHeader("No Breakpoints", emptyList())
    }

    for ((breakpointType, breakpointsWithType) in sortedByType) {
      // Throws if no renderer is registered for a type present in the data. The renderer's group
      // title labels both the header and the tree.
      val renderer = getRenderer(breakpointType)!!
      val title = renderer.groupTitle
      BreakpointGroupHeader(title, breakpointsWithType)
      BreakpointTree(
        title,
        breakpointsWithType,
        view,
        Modifier.focusRequester(defaultFocusRequester),
      )
    }

    val exceptionBreakpoints = allBreakpointsEntities
      .filter { it.debugBreakpoint.unwrap() is ExceptionBreakpoint }
      .groupBy { it.debugBreakpoint.breakpointType }

    // The exception group is shown when it has entries or a new exception breakpoint can be added
    if (exceptionBreakpoints.isNotEmpty() || canCreateAnExceptionBreakpoint()) {
      val title = "Exception Breakpoints"
      val addButton =
        if (canCreateAnExceptionBreakpoint()) BreakpointsViewBreakpointsViewAddBreakpointHandlerClosure1x1x1(pluginScope)
        else null
      // The header gets all exception breakpoints flattened into one list. Below it, each
      // breakpoint type gets its own tree under the same title.
      BreakpointGroupHeader(title, exceptionBreakpoints.values.flatten(), addButton)
      for ((_, breakpointsWithType) in exceptionBreakpoints) {
        BreakpointTree(title,
                       breakpointsWithType,
                       view,
                       Modifier.focusRequester(defaultFocusRequester),
                       true)
      }
    }
  }
