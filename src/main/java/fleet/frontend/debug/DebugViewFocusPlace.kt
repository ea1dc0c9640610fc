package fleet.frontend.debug

import kotlinx.serialization.Serializable

/** The focus-binding groups of the debug view's panes, kept per session in [DebugSessionLayoutEntity]. */
@Serializable
enum class DebugViewFocusPlace {
  /**
   * Entries serialize by name, so renaming one changes its serialized form.
   */
  Toolbar,
  Sessions,
  Threads,
  Watches,
}
