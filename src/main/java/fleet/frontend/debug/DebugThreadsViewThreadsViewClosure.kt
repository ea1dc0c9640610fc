/*
 * Renders the threads-and-frames panel for one debug session inside a Noria context: a header row
 * above a tree built from the session's root tree item. Tree state comes from debugViewEntity,
 * whose cursor the effect at the end also reads. The popup-menu and popup-click handlers get the
 * same plugin scope, debug view and session. After layout, an effect keyed on the active debug
 * frame selects that frame's tree path once the frame's stack is among the root's children.
 */
package fleet.frontend.debug

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.common.debug.DebugSessionEntity
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.LocalPluginScope
import fleet.frontend.navigation.ViewEntity
import fleet.kernel.withEntities
import noria.NoriaContext
import noria.memo
import noria.ui.components.list.SpeedSearchOptions
import noria.ui.components.list.defaultListItemSpacing
import noria.ui.components.tree.TreeViewOptions
import noria.ui.components.tree.treeModel
import noria.ui.components.tree.treeView
import noria.ui.core.FadeOptions

internal class DebugThreadsViewThreadsViewClosure(
    private val debugViewEntity: DebugViewEntity,
    private val sessionEntity: DebugSessionEntity,
    private val bottomFade: Boolean,
    private val debugView: ViewEntity<*>,
) : (NoriaContext) -> Unit {

    override fun invoke(context: NoriaContext) {
        with(context) {
            val treeState = threadsTreeState(debugViewEntity)
            val pluginScope = getCurrent(LocalPluginScope)
            val rootTreeItem = sessionEntity.toRootTreeItem(pluginScope)
            val speedSearchOptions = SpeedSearchOptions.Default()
            val treeItemSpacing = defaultListItemSpacing()
            // A fade is passed as the footer options only when bottomFade is set: the island
            // background color over the last 16 dp. Otherwise the footer options are null.
            val fadeOptions = if (bottomFade) {
                FadeOptions(theme[ThemeKeys.IslandBackground], PaddingValues(bottom = 16.dp))
            }
            else {
                null
            }
            val treeViewOptions = TreeViewOptions(
                showToolbar = true,
                speedSearchOptions = speedSearchOptions,
                footerOptions = fadeOptions,
                spacing = treeItemSpacing)
            // The popup closures capture the plugin scope, debug view and session, so menus act on
            // this session's entities.
            val treeModel = treeModel(rootTreeItem,
                treeViewOptions,
                treeState,
                popupMenuItems = DebugThreadsViewThreadsViewTreeModelClosure1x1(pluginScope, debugView, sessionEntity),
                onClickPopup = DebugThreadsViewThreadsViewTreeModelClosure1x2(pluginScope, debugView, sessionEntity))
            Column(modifier = Modifier.fillMaxWidth(), fillMaxSize = true) {
                // The header is DebugHeaderHeight tall, with the title centred vertically at the
                // start edge and padded 8 dp on each side.
                Box(Modifier.height(DebugHeaderHeight), Alignment.CenterStart) {
                    UiText("Threads & Frames",
                        textStyle = TextStyleKeys.DefaultSemiBold,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp))
                }
                treeView(treeModel, modifier = Modifier.fillMaxHeight())
            }
            // The root's children are taken through memo, and the effect below searches this list
            // for the active frame's stack.
            val suspensionStacksItems = memo { rootTreeItem.children(this) }
            // Moves the tree selection to the active frame once its stack is shown
            LaunchedEffect(activeDebugFrame(debugView, sessionEntity)) {
                // The effect key and this read are the same call. A null result, meaning no active
                // frame, leaves the selection unchanged.
                val stackFrameEntity = activeDebugFrame(debugView, sessionEntity) ?: return@LaunchedEffect
                withEntities(stackFrameEntity) {
                    // When the frame's stack is not a direct child of the root, nothing is
                    // selected until a later run of the effect finds it.
                    val item = suspensionStacksItems.firstOrNull { it.item == stackFrameEntity.stack }
                    if (item != null) {
                        stackFrameEntity.toTreePath()?.let { treePath ->
                            if (debugViewEntity.threadsTreeState.cursor != treePath) {
                                // Selecting only when the cursor differs keeps a path the user is
                                // already on from being selected again. A null tree path likewise
                                // leaves the selection alone.
                                treeModel.select(treePath)
                            }
                        }
                    }
                }
            }
        }
    }
}
