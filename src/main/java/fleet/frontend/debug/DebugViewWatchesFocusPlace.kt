package fleet.frontend.debug

import kotlinx.serialization.Serializable

/** The focus place inside the Variables pane, kept per session in [DebugSessionLayoutEntity]. */
@Serializable
enum class DebugViewWatchesFocusPlace {
  /**
   * Serialized by name, so renaming an entry changes its stored form.
   */
  Toolbar,
  Tree,
}
