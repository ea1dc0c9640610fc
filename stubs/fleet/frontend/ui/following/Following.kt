// Stand-in for the host IDE: following another user's tree view (collaboration). Nobody follows here: inert.
package fleet.frontend.ui.following

import kotlinx.serialization.KSerializer
import noria.NoriaContext
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeModel

data class FollowingKey(val id: String)

interface TreeFollowingKey {
  val cursorKey: FollowingKey
  val expansionsKey: FollowingKey
}

fun <K> NoriaContext.followTree(model: TreeModel<*>, key: TreeFollowingKey, serializer: KSerializer<K>,
                                keyOf: (TreeItem<*>) -> K?) {}
