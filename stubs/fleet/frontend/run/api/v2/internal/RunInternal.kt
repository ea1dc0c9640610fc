// Stand-in for the host IDE: fleet.frontend.run.api.v2.internal, the runners of task modifier kinds and the actions
// that run the task of the current context (with modifiers) or run a launch again.
package fleet.frontend.run.api.v2.internal

import fleet.common.run.api.isTerminal
import fleet.common.run.api.v2.LaunchStepEntity
import fleet.frontend.run.api.v2.TaskRun
import fleet.frontend.run.api.v2.TaskRuns
import fleet.frontend.run.api.v2.launchEntityDataKey
import fleet.frontend.ui.triggers.RunActionId
import fleet.host.logged
import fleet.kernel.plugins.ContributionScope
import fleet.protocol.run.v2.TaskModifierKind
import kotlinx.coroutines.launch
import noria.model.ActionBuilder
import noria.model.Actions
import noria.model.Presenter
import noria.model.buildAction

/** Makes [runner] run every launch made with a modifier of [kind] (e.g. the debugger's runner for "debug"). */
fun ContributionScope.taskModifierRunner(kind: TaskModifierKind, runner: suspend (TaskRun) -> LaunchStepEntity) {
  TaskRuns.runners[kind] = runner
  record("taskModifierRunner", kind.id)
}

/** A presenter that launches the task of the action's context with the modifiers of [kinds]. */
fun ActionBuilder.runInContext(kinds: Set<TaskModifierKind>): Presenter = dynamic {
  val request = TaskRuns.contextTask()
  if (request != null && TaskRuns.modifierKinds(request.task.type).containsAll(kinds)) {
    setName("${kinds.joinToString("+") { it.id.replaceFirstChar(Char::uppercase) }} '${request.task.name}'")
    callback {
      coroutineScope.launch { logged { TaskRuns.launch(request, kinds) } }
    }
  }
}

/** Registers the Rerun action: launches again what the context's launch ran (stopping it first if it still runs). */
fun registerRerunAction() {
  val rerun = buildAction(RunActionId.Rerun.id, "Rerun") {
    val launch = required(launchEntityDataKey)
    dynamic {
      val launchEntity = getValue(launch)
      val (request, kinds) = TaskRuns.launchOf(launchEntity) ?: return@dynamic
      callback {
        coroutineScope.launch {
          logged {
            fleet.kernel.change {
              for (step in LaunchStepEntity.all().filter { it.launchEntity == launchEntity && !it.status.isTerminal() }) {
                step[LaunchStepEntity.statusAttr] = fleet.common.run.api.RunStatus.Cancelled
              }
            }
            TaskRuns.launch(request, kinds)
          }
        }
      }
    }
  }
  Actions.register(rerun, null)
}
