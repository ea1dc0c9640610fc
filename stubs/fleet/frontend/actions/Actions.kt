// Stand-in for the host IDE: the frontend's action registrations (added to the global registry that performAction
// looks at), the key-bound and reported actions, the window manager of an action context and the common data keys.
package fleet.frontend.actions

import fleet.common.document.EditorEntity
import fleet.kernel.plugins.ContributionScope
import noria.model.*
import noria.windowManagement.api.WindowManager

fun ContributionScope.actions(vararg actions: Action) {
  for (action in actions) {
    Actions.register(action, contributorScope)
    record("action", action.id)
  }
}

class ActionsBuilder internal constructor(private val scope: ContributionScope) {
  fun action(id: ActionId, title: String, builder: (ActionBuilder) -> Presenter) {
    scope.actions(buildAction(id, title, builder))
  }
}

fun ContributionScope.actions(body: ActionsBuilder.() -> Unit) {
  ActionsBuilder(this).body()
}

/** Lets the user bind a key to [id] (the stand-in's keymap is fixed: recorded only). */
fun ContributionScope.registerKeyBoundableAction(id: ActionId) {
  record("keyBoundableAction", id)
}

enum class ActionLocation { VAR_SECTION_WATCH_SELECTION, VAR_SECTION_LOCAL_SELECTION }

/** Where an action is reported to the user (menus, usage statistics): recorded only. */
data class ActionGroup(val location: ActionLocation, val message: String, val weight: Int)

class ReportedActionsBuilder internal constructor(private val scope: ContributionScope) {
  operator fun ActionId.invoke(body: ReportedActionsBuilder.() -> Unit) {
    scope.record("reportedAction", this)
    body()
  }
}

fun ContributionScope.reportedActions(body: ReportedActionsBuilder.() -> Unit) {
  ReportedActionsBuilder(this).body()
}

/** The window manager of the window the action runs in: the stand-in has one (it holds the clipboard). */
val ActionContext.windowManager: WindowManager get() = WindowManager.current

object FleetDataKeys {
  val editorEntity: DataKey<EditorEntity> = UniqueDataKey("editorEntity")
  val lastEditorEntity: DataKey<EditorEntity> = UniqueDataKey("lastEditorEntity")
}

object DebugDataKeys {
  /** The line (0-based) an editor action is about, when it is not the caret's line (a click in the gutter). */
  val lineNumber: DataKey<Int> = UniqueDataKey("lineNumber")
}
