/*
 * Supplies the root children of the threads tree: each stack of the captured debug session becomes
 * one tree item, built with the plugin scope.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugSessionEntity
import fleet.common.debug.stacks
import fleet.kernel.plugins.PluginScope
import noria.ClosureContext
import noria.ui.components.tree.TreeItem

internal class DebugThreadsViewToRootTreeItemClosure(private val session: DebugSessionEntity, private val pluginScope: PluginScope) : (ClosureContext) -> List<TreeItem<Any>> {
  override fun invoke(ctx: ClosureContext): List<TreeItem<Any>> =
    session.stacks.map { stack -> stack.toTreeItem(pluginScope) }
}
