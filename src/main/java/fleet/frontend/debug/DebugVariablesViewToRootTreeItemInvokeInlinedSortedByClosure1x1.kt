package fleet.frontend.debug

import fleet.common.debug.BoundDebugWatchEntity

internal class DebugVariablesViewToRootTreeItemInvokeInlinedSortedByClosure1x1 : Comparator<BoundDebugWatchEntity> {
  override fun compare(a: BoundDebugWatchEntity, b: BoundDebugWatchEntity): Int {
    // watches keep the order the user gave them
    return compareValues(a.debugWatchEntity.order, b.debugWatchEntity.order)
  }
}
