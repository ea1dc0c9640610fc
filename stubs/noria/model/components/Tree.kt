// Stand-in for the host IDE: noria's tree model data (paths of tree items, the state of a tree).
package noria.model.components

data class TreePath(val key: Any?, val parent: TreePath?) {
  override fun toString(): String = generateSequence(this) { it.parent }.toList().asReversed().joinToString("/") { "${it.key}" }
}

fun treePath(vararg keysLeafToRoot: Any?): TreePath =
  keysLeafToRoot.reversed().fold(null as TreePath?) { parent, key -> TreePath(key, parent) }!!

class TreeState(val cursor: TreePath? = null, expansions: Collection<TreePath> = emptySet()) {
  val expansions: Set<TreePath> = LinkedHashSet(expansions)

  constructor(expandedPaths: Set<TreePath>) : this(null, expandedPaths)

  fun copy(cursor: TreePath? = this.cursor, expansions: Collection<TreePath> = this.expansions): TreeState = TreeState(cursor, expansions)

  override fun equals(other: Any?): Boolean = other is TreeState && other.cursor == cursor && other.expansions == expansions

  override fun hashCode(): Int = 31 * (cursor?.hashCode() ?: 0) + expansions.hashCode()

  override fun toString(): String = "TreeState(cursor=$cursor, expansions=$expansions)"
}

fun TreeState.select(path: TreePath): TreeState = copy(cursor = path)
