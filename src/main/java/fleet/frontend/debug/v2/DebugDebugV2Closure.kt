package fleet.frontend.debug.v2

import com.jetbrains.rhizomedb.exists
import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.v2.LaunchStepEntityWrapper
import fleet.common.debug.v2.RegularDebugTaskLauncherModifier
import fleet.common.run.api.isTerminal
import fleet.common.run.api.v2.LaunchStepEntity
import fleet.frontend.run.api.v2.TaskLaunchException
import fleet.frontend.run.api.v2.TaskRun
import fleet.kernel.waitForNotNull
import fleet.util.logging.logger
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.seconds

/**
 * The runner of launches made with the "debug" task modifier: starts the task under the debugger. The modifier's
 * params factory (see [debugBackendTaskModifier]) marked the launcher params with [RegularDebugTaskLauncherModifier];
 * the task's launcher, seeing the mark, starts it in a debug session. The runner waits until that session shows up
 * (or the launch ends without one, which is logged).
 */
internal object DebugDebugV2Closure : suspend (TaskRun) -> LaunchStepEntity {
  private val logger = logger<DebugDebugV2Closure>()

  override suspend fun invoke(run: TaskRun): LaunchStepEntity {
    // Without the mark the task would not start in a debug session, so the launch fails before any
    // waiting.
    if (!run.params.hasLauncherModifier(RegularDebugTaskLauncherModifier)) {
      throw TaskLaunchException("${run.task.name}: its launcher params do not carry the debug launcher modifier")
    }
    val step = run.launch(run.params)
    val session = withTimeoutOrNull(SessionStartTimeout) {
      // Waiting stops on the session, or on the step itself once it is gone or terminal, so a
      // failed launch does not wait for the full timeout.
      waitForNotNull {
        // A session belongs to this launch when its parent wraps this very step.
        DebugSessionEntity.all().firstOrNull { (it.parent as? LaunchStepEntityWrapper)?.launchStepEntity == step }
        ?: step.takeIf { !it.exists() || it.status.isTerminal() }
      }
    }
    when {
      session == null -> logger.warn { "${run.task.name}: no debug session started within $SessionStartTimeout" }
      // A result that is the step means the launch ended before a session appeared.
      session is LaunchStepEntity -> logger.warn { "${run.task.name}: the launch ended without a debug session" }
      else -> logger.info { "${run.task.name}: debug session started" }
    }
    // The step is returned in every case; a missing session is only logged, never thrown.
    return step
  }

  private val SessionStartTimeout = 30.seconds
}
