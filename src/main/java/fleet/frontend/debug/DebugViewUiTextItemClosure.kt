/*
 * Renders one tree item as a UiText of the captured string. The tree path and item options are
 * ignored.
 */
package fleet.frontend.debug

import fleet.compose.theme.components.UiText
import noria.NoriaContext
import noria.impl.RTenterScope
import noria.impl.RTexitScope
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItemOpts

internal class DebugViewUiTextItemClosure(private val text: String) : Function3<NoriaContext, TreePath, TreeItemOpts, Unit> {
  override fun invoke(context: NoriaContext, path: TreePath, opts: TreeItemOpts) {
    // The text call sits between RTenterScope and RTexitScope, so it is rendered inside its own
    // scope.
    RTenterScope(context, 431)
    context.UiText(text)
    RTexitScope(context)
  }
}
