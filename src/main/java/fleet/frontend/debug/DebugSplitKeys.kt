package fleet.frontend.debug

import fleet.frontend.ui.db.SharedInitialValuesDomain
import fleet.util.openmap.Key
import noria.ui.components.split.SplitState

/**
 * The keys of the debug view's durable split ratios: threads | variables (the outer split) and processes | threads (the
 * inner one). The horizontal keys are used when the view sits in the bottom panel.
 */
internal object DebugSplitKeys {
  /**
   * Keys are equal by id, so renaming an id loses the ratio stored under it.
   */
  val ThreadsToVariablesHorizontal: Key<SplitState, SharedInitialValuesDomain> = DebugSplitKey("debug.threadsToVariables.horizontal")
  val ThreadsToVariablesVertical: Key<SplitState, SharedInitialValuesDomain> = DebugSplitKey("debug.threadsToVariables.vertical")
  val ProcessesToThreadsHorizontal: Key<SplitState, SharedInitialValuesDomain> = DebugSplitKey("debug.processesToThreads.horizontal")
  val ProcessesToThreadsVertical: Key<SplitState, SharedInitialValuesDomain> = DebugSplitKey("debug.processesToThreads.vertical")
}

/**
 * A data class, so two keys with the same id are equal and find the same stored value.
 */
private data class DebugSplitKey(private val id: String) : Key<SplitState, SharedInitialValuesDomain> {
  override fun toString(): String = id
}
