package fleet.frontend.debug

import fleet.compose.theme.components.UiText
import noria.NoriaContext
import noria.impl.RTenterScope
import noria.impl.RTexitScope
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItemOpts

internal class DebugViewUiTextItemClosure(private val text: String) : Function3<NoriaContext, TreePath, TreeItemOpts, Unit> {
  override fun invoke(it: NoriaContext, path: TreePath, opts: TreeItemOpts) {
    RTenterScope(it, 431)
    it.UiText(text)
    RTexitScope(it)
  }
}
