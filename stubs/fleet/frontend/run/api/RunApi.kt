// Stand-in for the host IDE: fleet.frontend.run.api, run node icons and data key.
package fleet.frontend.run.api

import fleet.common.run.api.*
import fleet.compose.theme.ThemeKey
import noria.model.*

val runNodeDataKey: DataKey<RunNodeEntity> = UniqueDataKey("runNode")

fun RunNodeEntity.icon(): ThemeKey<String> = ThemeKey("icon/run")

fun runStatusIcon(status: RunStatus): ThemeKey<String> = ThemeKey("icon/runStatus/${status.name.lowercase()}")

fun runStatusIcon(runNode: RunNodeEntity): ThemeKey<String> = runStatusIcon(runNode.status)
