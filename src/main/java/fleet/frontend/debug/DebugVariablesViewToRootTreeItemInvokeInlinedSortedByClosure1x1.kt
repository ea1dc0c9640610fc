package fleet.frontend.debug

import fleet.common.debug.BoundDebugWatchEntity

internal class DebugVariablesViewToRootTreeItemInvokeInlinedSortedByClosure1x1 : Comparator<BoundDebugWatchEntity> {
  /**
   * Equal order values compare as 0, and a stable sort keeps their input order.
   */
  override fun compare(left: BoundDebugWatchEntity, right: BoundDebugWatchEntity): Int {
    // watches keep the order the user gave them
    return compareValues(left.debugWatchEntity.order, right.debugWatchEntity.order)
  }
}
