/*
 * Lets a task type be launched under a debugger by registering a "debug" task modifier. For each
 * task, debugBackendTaskModifier runs a query that picks a project root and pairs it with that
 * root's DebugBackendApi services. If no root or no services are found, the result is
 * smartModeRequired. Otherwise the result comes from paramsBuilder, whose default adds the regular
 * debug launcher modifier.
 */
package fleet.frontend.debug.v2

import fleet.common.debug.supportedDebuggers
import fleet.common.debug.v2.RegularDebugTaskLauncherModifier
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.fs.findProjectRoots
import fleet.common.fs.projectServices
import fleet.common.run.api.v2.TaskError
import fleet.common.run.api.v2.TaskLauncherParams
import fleet.common.run.api.v2.smartModeRequired
import fleet.frontend.run.api.v2.RunContextKeys
import fleet.frontend.run.api.v2.Task
import fleet.frontend.run.api.v2.TaskModifierLauncherParamsFactory
import fleet.frontend.run.api.v2.internal.taskModifierRunner
import fleet.frontend.run.api.v2.taskModifier
import fleet.kernel.plugins.ContributionPoint
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.rete.asValuesFlow
import fleet.kernel.rete.map
import fleet.kernel.rete.query
import fleet.protocol.debug.DebugBackendApi
import fleet.protocol.debug.DebuggerId
import fleet.protocol.run.v2.TaskModifier
import fleet.protocol.run.v2.TaskModifierKind
import fleet.protocol.run.v2.TaskType
import fleet.util.Either
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.serializer
import noria.model.ActionId

public val DebugTaskModifierKind: TaskModifierKind = TaskModifierKind("debug")
public val RegularDebugTaskModifier: TaskModifier<Unit> = TaskModifier(DebugTaskModifierKind, Unit.serializer())

public val DebugActionId: ActionId = ActionId("run/debug-selected")

private val DebugOnlyModifier = setOf(DebugTaskModifierKind)
public fun ContributionScope.debugV2() {
  // Binds the debug modifier kind to DebugDebugV2Closure as its runner.
  taskModifierRunner(DebugTaskModifierKind, DebugDebugV2Closure)
}

@ContributionPoint
public fun <T> ContributionScope.debugBackendTaskModifier(
  taskType: TaskType<T>,
  debuggerId: DebuggerId,
  paramsBuilder: suspend (SharedProjectRootEntity, Task<T>, TaskLauncherParams<*>) -> Either<TaskLauncherParams<*>, TaskError> =
    { _, _, params ->
      Either.value(params.withLauncherModifier(RegularDebugTaskLauncherModifier, Unit))
    },
) {
  taskModifier(taskType, RegularDebugTaskModifier) {
    defaultValue { }
    // The task root must be present, while the project root may be absent. When a project root is
    // given it is used as is, even if its backend does not support the debugger.
    val taskRootReq = required(RunContextKeys.taskRoot)
    val projectRootReq = optional(RunContextKeys.projectRoot)
    // Each value the query flow emits is mapped to a fresh Either, so the launcher params track
    // changes to the roots and their services.
    TaskModifierLauncherParamsFactory<T, Unit> { task, params ->
      query {
        // without an explicit project root, take the first root under the task root whose backend supports the debugger
        getValue(projectRootReq)
        ?: findProjectRoots(getValue(taskRootReq)).firstOrNull { root ->
          root.supports(debuggerId)
        }
      }.map { root ->
        root?.let { root to projectServices(DebugBackendApi, root) }
      }.asValuesFlow().map { rootWithServices ->
        if (rootWithServices == null || rootWithServices.second.isEmpty()) {
          // This case covers a null root, and also a chosen root that has no DebugBackendApi
          // services.
          Either.smartModeRequired()
        }
        else {
          paramsBuilder(rootWithServices.first, task, params)
        }
      }
    }
  }
}

/**
 * A backend whose supportedDebuggers is null counts as not supporting the debugger.
 */
private fun SharedProjectRootEntity.supports(debuggerId: DebuggerId): Boolean =
  projectServices(DebugBackendApi, this).any { debugger ->
    debugger.supportedDebuggers?.contains(debuggerId) == true
  }
