// Stand-in for the host IDE: fleet.frontend.run.api, how the frontend shows run nodes (icons) and puts them in an
// action context.
package fleet.frontend.run.api

import fleet.common.run.api.RunNodeEntity
import fleet.common.run.api.RunStatus
import fleet.compose.theme.ThemeKey
import noria.model.DataKey
import noria.model.UniqueDataKey

/** The run node an action is performed on (e.g. Rerun). */
val runNodeDataKey: DataKey<RunNodeEntity> = UniqueDataKey("runNode")

fun RunNodeEntity.icon(): ThemeKey<String> = ThemeKey("icon/run")

fun runStatusIcon(status: RunStatus): ThemeKey<String> = ThemeKey("icon/runStatus/${status.name.lowercase()}")

fun runStatusIcon(runNode: RunNodeEntity): ThemeKey<String> = runStatusIcon(runNode.status)
