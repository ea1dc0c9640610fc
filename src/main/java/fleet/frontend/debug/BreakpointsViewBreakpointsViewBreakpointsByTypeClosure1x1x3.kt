package fleet.frontend.debug

import fleet.protocol.debug.BreakpointType
import fleet.protocol.debug.LINE_BREAKPOINT_TYPE

// Line breakpoints first, then the other types by their group title
internal object BreakpointsViewBreakpointsViewBreakpointsByTypeClosure1x1x3 : (BreakpointType, BreakpointType) -> Int {
  /**
   * false sorts before true, so the line type comes first; the remaining types sort by group
   * title, or by id when there is no renderer.
   */
  override fun invoke(left: BreakpointType, right: BreakpointType): Int =
    compareBy<BreakpointType>({ it != LINE_BREAKPOINT_TYPE }, { getRenderer(it)?.groupTitle ?: it.id }).compare(left, right)
}
