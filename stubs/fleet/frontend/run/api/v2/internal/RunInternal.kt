// Stand-in for the host IDE: fleet.frontend.run.api.v2.internal, runners of task modifier kinds, run and rerun actions.
package fleet.frontend.run.api.v2.internal

import fleet.common.run.api.isTerminal
import fleet.common.run.api.v2.LaunchStepEntity
import fleet.frontend.run.api.v2.*
import fleet.frontend.ui.triggers.RunActionId
import fleet.host.logged
import fleet.kernel.plugins.ContributionScope
import fleet.protocol.run.v2.TaskModifierKind
import kotlinx.coroutines.launch
import noria.model.*

fun ContributionScope.taskModifierRunner(kind: TaskModifierKind, runner: suspend (TaskRun) -> LaunchStepEntity) {
  TaskRuns.runners[kind] = runner
  record("taskModifierRunner", kind.id)
}

fun ActionBuilder.runInContext(kinds: Set<TaskModifierKind>): Presenter = dynamic {
  val request = TaskRuns.contextTask()
  if (request != null && TaskRuns.modifierKinds(request.task.type).containsAll(kinds)) {
    setName("${kinds.joinToString("+") { it.id.replaceFirstChar(Char::uppercase) }} '${request.task.name}'")
    callback {
      coroutineScope.launch { logged { TaskRuns.launch(request, kinds) } }
    }
  }
}

/** Rerun: cancels the context's launch if it still runs and launches its request again. */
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
