// Stand-in for the host IDE: the frontend's action registrations, added to the global action registry.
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

fun ContributionScope.registerKeyBoundableAction(id: ActionId) {
  record("keyBoundableAction", id)
}

enum class ActionLocation { VAR_SECTION_WATCH_SELECTION, VAR_SECTION_LOCAL_SELECTION }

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

val ActionContext.windowManager: WindowManager get() = WindowManager.current

object FleetDataKeys {
  val editorEntity: DataKey<EditorEntity> = UniqueDataKey("editorEntity")
  val lastEditorEntity: DataKey<EditorEntity> = UniqueDataKey("lastEditorEntity")
}

object DebugDataKeys {
  /** 0-based; set by a gutter click, else the caret's line is meant. */
  val lineNumber: DataKey<Int> = UniqueDataKey("lineNumber")
}
